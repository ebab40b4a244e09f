/*
 * Checks that session_id in preferences is cleared each time the app comes to the foreground. It
 * checks this on the first start of ChartConfigActivity and again after the screen is stopped and
 * restarted. Setting up InitializationProvider first lets androidx startup run its initializers.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 23: coming to the foreground clears the trading session id. */
public class SessionResetTest extends AppTest {

    @Test
    public void foregroundClearsTheSession() {
        Robolectric.setupContentProvider(InitializationProvider.class, "jp.co.welrito.pflashtab.androidx-startup");
        pref().edit().putString("session_id", "S1").commit();
        ActivityController<ChartConfigActivity> screen = Robolectric.buildActivity(ChartConfigActivity.class).setup();
        // The condition is always false and the result is ignored, so the call only lets time pass
        // before the check.
        waitFor(() -> false, 300);
        assertEquals("", pref().getString("session_id", null));

        screen.pause().stop();
        idleFor(1000);
        pref().edit().putString("session_id", "S2").commit();
        screen.restart().start().resume();
        waitFor(() -> false, 300);
        assertEquals("", pref().getString("session_id", null));
    }
}
