package jp.co.welrito.pflashtab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (not part of the test run): launches SplashActivity with the
 * stand-ins running, follows the screens it opens until one rests, then prints that screen and
 * saves a picture of it. Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class, "jp.co.welrito.pflashtab.androidx-startup");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        do {
            Activity current = screen;
            waitFor(() -> {
                idleFor(500);
                return shadowOf(current).peekNextStartedActivity() != null;
            }, 5000);
            next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        } while (next != null);
        System.out.println("screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        System.out.println("picture: " + screenshot(screen, "start-" + screen.getClass().getSimpleName()).getAbsolutePath());
    }
}
