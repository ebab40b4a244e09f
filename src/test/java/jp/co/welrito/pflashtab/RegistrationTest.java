/*
 * Exercises the sign-in form of RegistrationActivity. signIn fills the four fields, taps the
 * button and returns the activity, and each test then waits for the outcome. A good pair must
 * finish the activity, start MainActivity and leave the login state in preferences. A wrong or
 * empty pair must show the server's message and leave the form usable. With stubs stopped, a
 * network-error toast must appear instead.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.welrito.pflashtab.utils.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 3: registration sign-in. */
public class RegistrationTest extends AppTest {

    /**
     * Builds a fresh activity on each call, so the loop below can sign in again with no state left
     * in the fields.
     */
    private static RegistrationActivity signIn(String loginId, String password, boolean saveId, boolean savePassword) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_id)).setText(loginId);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_id_save)).setChecked(saveId);
        ((CheckBox) activity.findViewById(R.id.password_save)).setChecked(savePassword);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void signInStoresTheLoginAndOpensMain() {
        RegistrationActivity activity = signIn("demo02", "pass02", true, false);
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("demo02", pref().getString("login_id", ""));
        // The stored password is encrypted: it decrypts back to the typed value, yet the stored
        // string does not contain that value in plain form.
        assertEquals("pass02", AppUtil.getDecrypt(app(), pref().getString("password", "")));
        assertFalse(pref().getString("password", "").contains("pass02"));
        assertTrue(pref().getBoolean("save_login_id", false));
        assertFalse(pref().getBoolean("save_password", true));
        assertTrue(pref().getBoolean("midoi_kiyaku", false));
        assertEquals("1000002", pref().getString("user_id", ""));
        // This sign-in leaves session_id empty, while the trading sign-in in TradeTest fills it.
        assertEquals("", pref().getString("session_id", ""));
        // last_access_time must be within one minute of now, which shows it was written by this
        // sign-in.
        assertTrue(System.currentTimeMillis() - pref().getLong("last_access_time", 0) < 60000);
    }

    @Test
    public void wrongOrEmptyPairShowsTheServerMessage() {
        // An empty password gets the same message as a wrong one, so both cases share one loop.
        for (String password : new String[] {"wrong", ""}) {
            RegistrationActivity activity = signIn("demo01", password, false, false);
            TextView error = activity.findViewById(R.id.error);
            assertTrue(waitFor(() -> error.getText().length() > 0));
            assertEquals("ログインIDまたはパスワードが正しくありません", error.getText().toString());
            assertFalse(activity.isFinishing());
            // The button is enabled again after the failure, so the user can try again.
            assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
        }
    }

    @Test
    public void networkFailureToasts() throws Exception {
        // finally restarts stubs, so a failed assertion does not leave later tests without them.
        stubs.stop();
        try {
            RegistrationActivity activity = signIn("demo01", "pass01", false, false);
            assertTrue(waitFor(() -> activity.getString(R.string.toast_network_error).equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(activity.isFinishing());
        } finally {
            startStubs();
        }
    }
}
