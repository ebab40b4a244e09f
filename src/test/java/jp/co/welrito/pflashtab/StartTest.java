package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchLeadsToRegistration() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            idleFor(1000);
            return shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing();
        }));
        assertTrue(splash.isFinishing());
    }
}
