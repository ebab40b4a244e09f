/*
 * Covers the launch path through SplashActivity: the version check, sign-in at start-up with saved
 * credentials and its fallback when the server is down, screen logging, and the services that
 * store the master, menu and news-provider lists. setVersion edits stubs.dataJson before a splash
 * is built, so each test picks the version answer. started waits through the splash's delays for
 * the next activity it launches. The service tests run an IntentService through Robolectric and
 * then read the JSON or text it left in preferences.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.welrito.pflashtab.services.MenuListIntentService;
import jp.co.welrito.pflashtab.services.MstListIntentService;
import jp.co.welrito.pflashtab.services.NewsProviderIntentService;
import jp.co.welrito.pflashtab.utils.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 21 and 22: launch and version check, start-up sign-in, screen log, background lists. */
public class StartTest extends AppTest {

    private static void setVersion(String version, int flag) {
        // Changes the shared version object in place, so the values hold for every splash built
        // later in the same test.
        JsonObject v = stubs.dataJson.getAsJsonObject("version");
        v.addProperty("version", version);
        v.addProperty("action_flag", flag);
    }

    /** Waits through the splash's delays for the activity it starts. */
    private static Intent started(Activity from) {
        // Each poll moves the clock forward one second so the splash's timed steps can run; peek
        // leaves the intent in the queue for the get below.
        waitFor(() -> {
            idleFor(1000);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Component intents give a short class name such as .MainActivity; an intent with no
        // component, such as the store link, gives its data URI.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getData().toString();
    }

    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void sameVersionLeadsToRegistrationAndStartsTheServices() {
        setVersion("1.0.0", 3);
        SplashActivity splash = splash();
        List<String> services = new ArrayList<>();
        Intent service;
        // getNextStartedService removes each intent it returns, so the loop drains the services
        // the splash started, in the order they started.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            services.add(service.getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".services.LogIntentService", ".services.MstListIntentService",
                ".services.MenuListIntentService", ".services.NewsProviderIntentService"), services);
        assertEquals(".RegistrationActivity", target(started(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionFlagsDecideTheWay() {
        // Flag 1 with a newer server version goes on to registration as usual.
        setVersion("9.9.9", 1);
        assertEquals(".RegistrationActivity", target(started(splash())));

        // Flag 3 opens the store link at once and closes the splash.
        setVersion("9.9.9", 3);
        SplashActivity store = splash();
        assertEquals("http://localhost:18081/store", target(started(store)));
        assertTrue(store.isFinishing());

        // Flag 2 shows the update_info dialog, which cannot be cancelled; its negative button goes
        // on to registration.
        setVersion("9.9.9", 2);
        SplashActivity ask = splash();
        assertTrue(waitFor(() -> ask.getSupportFragmentManager().findFragmentByTag("update_info") != null));
        DialogFragment dialog = (DialogFragment) ask.getSupportFragmentManager().findFragmentByTag("update_info");
        assertFalse(dialog.isCancelable());
        dialog.getDialog().findViewById(R.id.negative_btn).performClick();
        assertEquals(".RegistrationActivity", target(started(ask)));

        // setVersion is not called again, so this splash still sees flag 2; here the positive
        // button opens the store link and the splash finishes.
        SplashActivity update = splash();
        assertTrue(waitFor(() -> update.getSupportFragmentManager().findFragmentByTag("update_info") != null));
        ((DialogFragment) update.getSupportFragmentManager().findFragmentByTag("update_info"))
                .getDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("http://localhost:18081/store", target(shadowOf(update).getNextStartedActivity()));
        assertTrue(update.isFinishing());
    }

    private static void saveLogin(String loginId, String password, long lastAccess) {
        AppUtil.setPassAddStr(app());
        pref().edit().putString("login_id", loginId).putString("password", AppUtil.getEncrypt(app(), password))
                .putLong("last_access_time", lastAccess).commit();
    }

    @Test
    public void savedLoginSignsInAtStartUp() {
        setVersion("1.0.0", 1);
        // A last access of 0 is far past the seven-day window, so reaching MainActivity shows that
        // the server accepted the pair; the access time is then updated.
        saveLogin("demo01", "pass01", 0);
        SplashActivity splash = splash();
        assertEquals(".MainActivity", target(started(splash)));
        assertEquals("1000001", pref().getString("user_id", ""));
        assertTrue(pref().getLong("last_access_time", 0) > 0);
    }

    @Test
    public void rejectedStartUpLoginShowsTheMessageAndCloses() {
        setVersion("1.0.0", 1);
        // A recent last access shows that a server rejection is not overruled by the seven-day
        // rule: the splash shows a toast and closes without starting anything.
        saveLogin("demo01", "wrong", System.currentTimeMillis());
        SplashActivity splash = splash();
        assertTrue(waitFor(splash::isFinishing));
        assertEquals("ログインIDまたはパスワードが正しくありません", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverDownFallsBackToTheSevenDayRule() throws Exception {
        stubs.stop();
        try {
            // With the server down, a last access 6 days ago (6*24*3600*1000 ms) falls within
            // seven days and opens MainActivity; 8 days ago falls outside and goes to
            // registration.
            saveLogin("demo01", "pass01", System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
            assertEquals(".MainActivity", target(started(splash())));
            saveLogin("demo01", "pass01", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
            assertEquals(".RegistrationActivity", target(started(splash())));
        } finally {
            startStubs();
        }
    }

    @Test
    public void screensAreLogged() {
        setVersion("1.0.0", 1);
        saveLogin("demo01", "pass01", 0);
        SplashActivity splash = splash();
        // MainActivity is built from the intent the splash started; the wait needs both the news
        // screen and a chart screen to appear in the log.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(splash)).setup().get();
        assertTrue(waitFor(() -> stubs.data.screenLog.contains("ニュース")
                && stubs.data.screenLog.stream().anyMatch(s -> s.startsWith("チャート - "))));
        assertTrue(stubs.data.screenLog.containsAll(Arrays.asList("スプラッシュ", "市況", "ニュース")));
        assertNotNull(main);
    }

    private static void run(Class<? extends android.app.IntentService> service) {
        // handleIntent calls onHandleIntent on the test thread; the waits after each run cover
        // results that appear later.
        Robolectric.buildIntentService(service, new Intent(app(), service)).create().handleIntent();
    }

    @Test
    public void masterListKeepsTheSavedOrderWithNewInstrumentsAfterIt() {
        run(MstListIntentService.class);
        assertTrue(waitFor(() -> !pref().getString("mst_list", "").isEmpty()));
        List<Map<String, Object>> first = new Gson().fromJson(pref().getString("mst_list", ""),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        // The first fetch stores all eight instruments; Gson reads JSON numbers into a Map as
        // Double, which is why spotFlag compares with 1.0.
        assertEquals(8, first.size());
        assertEquals("GOLDSTD", first.get(0).get("tagname"));
        assertEquals(1.0, first.get(2).get("spotFlag"));

        // Saves an order of just two instruments. After the next fetch those two keep their places
        // at the front and the other six follow, and the saved entries are filled in with server
        // fields such as dispname.
        pref().edit().putString("mst_list", "[{\"tagname\":\"SOYBEAN\"},{\"tagname\":\"SILVERX\"}]").commit();
        run(MstListIntentService.class);
        assertTrue(waitFor(() -> pref().getString("mst_list", "").contains("GOLDSTD")));
        List<Map<String, Object>> merged = new Gson().fromJson(pref().getString("mst_list", ""),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        assertEquals(8, merged.size());
        assertEquals("SOYBEAN", merged.get(0).get("tagname"));
        assertEquals("SILVERX", merged.get(1).get("tagname"));
        assertEquals("GOLDSTD", merged.get(2).get("tagname"));
        assertEquals("一般大豆", merged.get(0).get("dispname"));
    }

    @Test
    public void menuAndNewsProvidersAreStored() {
        run(MenuListIntentService.class);
        assertTrue(waitFor(() -> pref().getString("menu_list", "").contains("change_pass")));

        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(new Date());
        // A save date of today means no providers are stored, and the list is still empty after a
        // one-second wait.
        pref().edit().putString("news_provider_save", today).commit();
        run(NewsProviderIntentService.class);
        waitFor(() -> false, 1000);
        assertEquals("", pref().getString("news_provider_list", ""));

        // With yesterday's date the service stores the providers and moves news_provider_save to
        // today.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pref().edit().putString("news_provider_save",
                new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(yesterday.getTime())).commit();
        run(NewsProviderIntentService.class);
        assertTrue(waitFor(() -> pref().getString("news_provider_list", "").contains("共同ニュース")));
        assertEquals(today, pref().getString("news_provider_save", ""));
    }
}
