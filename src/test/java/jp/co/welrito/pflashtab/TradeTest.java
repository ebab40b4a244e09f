/*
 * Drives the trading screens of MainActivity, plus SimulationActivity and WebViewActivity, under
 * Robolectric. open clears session_id and asks frame_1 for the inquiry menu so that the trading
 * sign-in appears. It then signs in with a demoN/passN pair and switches frame_1 to the screen
 * wanted. Most tests reach their screen this way and compare the URLs that the web views loaded.
 * lookupFails sends a host-lookup error to a web view's client, showing that a failed main-frame
 * request hides the page and a failed image request does not. Several tests build more than one
 * MainActivity, and frame1, shows and loaded always read the activity they are given.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.ChangePasswordFragment;
import jp.co.welrito.pflashtab.fragments.CxMileageFragment;
import jp.co.welrito.pflashtab.fragments.InquireFragment;
import jp.co.welrito.pflashtab.fragments.InquireLoginFragment;
import jp.co.welrito.pflashtab.fragments.MenuFragment;
import jp.co.welrito.pflashtab.fragments.OrderMenuFragment;
import jp.co.welrito.pflashtab.fragments.TradeWebViewFragment;
import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.api.TradeApiUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 20: trading sign-in, inquiry and order menus, menu, password, mileage, simulation, web page. */
public class TradeTest extends AppTest {

    private static Fragment frame1(MainActivity main) {
        return MainTest.frame(main, R.id.frame_1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * True only once frame_1 holds the given type and its view exists, so waits built on it never
     * act on a fragment that is still being attached.
     */
    private static boolean shows(MainActivity main, Class<?> type) {
        return type.isInstance(frame1(main)) && frame1(main).getView() != null;
    }

    /** Types a pair into the sign-in shown in frame 1 and taps the button. */
    private static void signIn(MainActivity main, String loginId, String password) {
        // Reads the view when called, so it works on whichever sign-in fragment frame_1 holds at
        // that moment.
        View login = frame1(main).getView();
        ((EditText) login.findViewById(R.id.login_id)).setText(loginId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Signs in through the inquiry menu of frame 1 (a screen that needs a session), then shows the screen given. */
    private static MainActivity open(String loginId, int fragmentId, Class<?> type) {
        // An empty session_id makes the inquiry button show the sign-in, not the menu itself.
        pref().edit().putString("session_id", "").commit();
        MainActivity main = MainTest.main();
        MainTest.put(main, R.id.frame_1, R.id.header_menu_inquire_btn);
        assertTrue(shows(main, InquireLoginFragment.class));
        // The password comes from the login id, so demo01 signs in with pass01 and demo03 with
        // pass03.
        signIn(main, loginId, loginId.replace("demo", "pass"));
        assertTrue(waitFor(() -> shows(main, InquireFragment.class)));
        // Switches only after InquireFragment appears, by which point session_id holds the new
        // session.
        main.changeFragment(R.id.frame_1, fragmentId);
        assertTrue(waitFor(() -> shows(main, type)));
        return main;
    }

    /** The web view's client hears that a host lookup failed, for the page itself or for one of its images. */
    private static void lookupFails(WebView web, boolean page) {
        // Only getUrl and isForMainFrame differ between the two cases: a page failure uses the
        // last loaded URL, an image failure uses an image URL.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(page ? shadowOf(web).getLastLoadedUrl() : "http://images.invalid/logo.png");
            }
            public boolean isForMainFrame() {
                return page;
            }
            public boolean isRedirect() {
                return false;
            }
            public boolean hasGesture() {
                return false;
            }
            public String getMethod() {
                return "GET";
            }
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
        // Calls the client directly, as WebView does for a failed request, with ERROR_HOST_LOOKUP
        // as the code.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    private static String loaded(MainActivity main) {
        // Returns the last URL loaded into the webview in frame_1, so frame_1 must be showing a
        // web-view fragment.
        WebView web = frame1(main).getView().findViewById(R.id.webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void tradingSignInShowsNoticesAndOpensTheScreenAskedFor() {
        AppUtil.setPassAddStr(app());
        // With both save flags on, the stored id and the encrypted password are expected to fill
        // in the sign-in form.
        pref().edit().putBoolean("save_login_id", true).putString("login_id", "demo01")
                .putBoolean("save_password", true).putString("password", AppUtil.getEncrypt(app(), "pass01")).commit();
        MainActivity main = MainTest.main();
        MainTest.put(main, R.id.frame_1, R.id.header_menu_inquire_btn);
        View login = frame1(main).getView();
        // The notice text loads into info_detail, and the wait checks only its first line.
        assertTrue(waitFor(() -> text(login, R.id.info_detail).startsWith("■年末年始の取引について (2026/12/10 10:00)")));
        assertEquals("demo01", text(login, R.id.login_id));
        assertEquals("pass01", text(login, R.id.password));

        // A bad password shows the server's message in the error field and keeps the form on
        // screen.
        signIn(main, "demo01", "bad");
        assertTrue(waitFor(() -> text(login, R.id.error).length() > 0));
        assertEquals("ログインIDまたはパスワードが正しくありません", text(login, R.id.error));

        signIn(main, "demo01", "pass01");
        assertTrue(waitFor(() -> shows(main, InquireFragment.class)));
        // A successful trading sign-in stores a session_id that is not empty.
        assertFalse(pref().getString("session_id", "").isEmpty());
    }

    @Test
    public void inquiryPagesCarryTheSessionAndFrame() {
        MainActivity main = open("demo01", MainActivity.FRAGMENT_INQUIRE, InquireFragment.class);
        String session = pref().getString("session_id", "");
        // Each row pairs a button id with its expected title; functions holds the HTFunction value
        // for the same index.
        int[][] pages = {{R.id.azukeirekin_btn, R.string.activity_title_azukeirekin}, {R.id.chumon_result_btn, R.string.activity_title_chumon_result},
                {R.id.tategyoku_btn, R.string.activity_title_tategyoku}, {R.id.baibai_rireki_btn, R.string.activity_title_baibai_rireki},
                {R.id.shokokin_fusoku_oisho_btn, R.string.activity_title_shokokin_fusoku_oisho},
                {R.id.business_form_download_btn, R.string.activity_title_business_form_download}};
        String[] functions = {"AzukeirekinRef", "ChumonResultRefMobile", "TategyokuRefMobile", "BaibaiRirekiRefMobile",
                "ShokokinFusokuOishoRef", "PDFDownload"};
        for (int i = 0; i < pages.length; i++) {
            frame1(main).getView().findViewById(pages[i][0]).performClick();
            assertTrue(waitFor(() -> shows(main, TradeWebViewFragment.class)));
            assertEquals(main.getString(pages[i][1]), text(frame1(main).getView(), R.id.title));
            // LoginID is compared with TradeApiUtil.encryption of a fixed code, so the check does
            // not depend on the encrypted text; Position=container0 goes with frame_1.
            assertEquals("http://localhost:18081/hometradev2/HometradeV2?HTFunction=" + functions[i] + "&SessionID=" + session
                    + "&ItakushaCode=1000001&LoginID=" + TradeApiUtil.encryption("0011000001")
                    + "&GyomuKbn=1&ExcluTB=1&Position=container0", loaded(main));
            // Each page's back button returns to the inquiry menu before the next button is
            // tapped.
            frame1(main).getView().findViewById(R.id.back_btn).performClick();
            assertTrue(waitFor(() -> shows(main, InquireFragment.class)));
        }

        // The same kind of page in frame_3 ends with container2, where frame_1 had container0.
        main.changeFragment(R.id.frame_3, MainActivity.FRAGMENT_TATEGYOKU);
        waitFor(() -> MainTest.frame(main, R.id.frame_3).getView() != null);
        WebView web = MainTest.frame(main, R.id.frame_3).getView().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&Position=container2"));
        // A failed image leaves the page visible; a failed main frame hides it and shows the
        // network-error toast.
        lookupFails(web, false);
        assertEquals(View.VISIBLE, web.getVisibility());
        lookupFails(web, true);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(main.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());

        // With session_id cleared, a pause and resume sends frame_1 back to the sign-in, which
        // keeps FRAGMENT_INQUIRE as the screen to return to.
        pref().edit().putString("session_id", "").commit();
        MainTest.controller.pause().resume();
        assertTrue(waitFor(() -> shows(main, InquireLoginFragment.class)));
        assertEquals(MainActivity.FRAGMENT_INQUIRE, ((BaseFragment) frame1(main)).getmFuncId());
    }

    @Test
    public void orderMenu() {
        // For demo02 the new-order button is disabled, and the message tells about the unanswered
        // download.
        MainActivity main = open("demo02", MainActivity.FRAGMENT_ORDER_MENU, OrderMenuFragment.class);
        View menu = frame1(main).getView();
        assertFalse(menu.findViewById(R.id.shinki_chumon_btn).isEnabled());
        assertEquals(main.getString(R.string.order_format_download_unanswered_message), text(menu, R.id.message));

        // A second MainActivity, signed in as demo01: each of its five order buttons opens a web
        // page with its own HTFunction.
        MainActivity other = open("demo01", MainActivity.FRAGMENT_ORDER_MENU, OrderMenuFragment.class);
        int[] buttons = {R.id.shinki_chumon_btn, R.id.shikiri_chumon_btn, R.id.chumon_naiyo_change_btn, R.id.chumon_delete_btn,
                R.id.my_shohin_entry_btn};
        String[] functions = {"ShinkiChumon", "ShikiriChumonMobile", "ChumonNaiyoChangeMobile", "ChumonDelete", "MyShohinEntry"};
        for (int i = 0; i < buttons.length; i++) {
            frame1(other).getView().findViewById(buttons[i]).performClick();
            assertTrue(waitFor(() -> shows(other, TradeWebViewFragment.class)));
            assertTrue(loaded(other).contains("HTFunction=" + functions[i] + "&"));
            frame1(other).getView().findViewById(R.id.back_btn).performClick();
            assertTrue(waitFor(() -> shows(other, OrderMenuFragment.class)));
        }
        // the my-product page opens once per sign-in
        frame1(other).getView().findViewById(R.id.my_shohin_entry_btn).performClick();
        assertTrue(waitFor(() -> shows(other, InquireLoginFragment.class)));
    }

    @Test
    public void menuItems() {
        // With no session the menu shows three rows, and the second cell of the last row is
        // invisible.
        MainActivity main = MainTest.main();
        MainTest.put(main, R.id.frame_1, R.id.header_menu_menu_btn);
        LinearLayout holder = frame1(main).getView().findViewById(R.id.menu_holder);
        assertEquals(3, holder.getChildCount());
        LinearLayout last = (LinearLayout) holder.getChildAt(2);
        assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
        View company = ((LinearLayout) holder.getChildAt(0)).getChildAt(0);
        assertEquals("会社案内", ((TextView) company).getText().toString());

        // An item inside the app starts WebViewActivity with the URL, title and caller extras.
        company.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:18081/page/company", web.getStringExtra(BaseFragment.ARGS_URL));
        assertEquals("会社案内", web.getStringExtra("title"));
        assertEquals("menu", web.getStringExtra(MenuFragment.ARGS_CALLER));

        ((LinearLayout) holder.getChildAt(0)).getChildAt(1).performClick();
        // The second item in row 0 opens outside the app through ACTION_VIEW, with its URL as the
        // data.
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://localhost:18081/page/rules", outside.getDataString());

        ((LinearLayout) holder.getChildAt(1)).getChildAt(0).performClick();
        // Changing the password needs a session, so the sign-in appears with
        // FRAGMENT_CHANGE_PASSWORD kept as the target for afterwards.
        assertTrue(waitFor(() -> shows(main, InquireLoginFragment.class)));
        assertEquals(MainActivity.FRAGMENT_CHANGE_PASSWORD, ((BaseFragment) frame1(main)).getmFuncId());

        MainActivity signedIn = open("demo01", MainActivity.FRAGMENT_MENU, MenuFragment.class);
        // Once signed in, information and price info each open a web page; price info loads its
        // own page path with PriceInfo as HTFunction.
        frame1(signedIn).getView().findViewById(R.id.information_btn).performClick();
        assertTrue(waitFor(() -> shows(signedIn, TradeWebViewFragment.class)));
        assertTrue(loaded(signedIn).contains("HTFunction=InformationMobile&"));
        frame1(signedIn).getView().findViewById(R.id.back_btn).performClick();
        assertTrue(waitFor(() -> shows(signedIn, MenuFragment.class)));
        frame1(signedIn).getView().findViewById(R.id.price_info_btn).performClick();
        assertTrue(waitFor(() -> shows(signedIn, TradeWebViewFragment.class)));
        assertTrue(loaded(signedIn).startsWith("http://localhost:18081/hometradev2/PriceInfo/PriceInfoSP.aspx?OPTorihikiKbn=0&ms=2&HTFunction=PriceInfo&"));
        frame1(signedIn).getView().findViewById(R.id.back_btn).performClick();
        assertTrue(waitFor(() -> shows(signedIn, MenuFragment.class)));
        ((LinearLayout) ((LinearLayout) frame1(signedIn).getView().findViewById(R.id.menu_holder)).getChildAt(1)).getChildAt(1).performClick();
        // The second cell of row 1 opens the mileage screen once a session exists.
        assertTrue(waitFor(() -> shows(signedIn, CxMileageFragment.class)));
    }

    /**
     * Signs in through open and then shows the password form; the wait's result is not asserted
     * here.
     */
    private static MainActivity changePassword(String loginId) {
        MainActivity main = open(loginId, MainActivity.FRAGMENT_MENU, MenuFragment.class);
        main.changeFragment(R.id.frame_1, MainActivity.FRAGMENT_CHANGE_PASSWORD);
        waitFor(() -> shows(main, ChangePasswordFragment.class));
        return main;
    }

    /**
     * Fills the three fields and taps edit; the view is read on each call, so it follows a form
     * that has been replaced.
     */
    private static void type(MainActivity main, String old, String next, String confirm) {
        View form = frame1(main).getView();
        ((EditText) form.findViewById(R.id.old_password)).setText(old);
        ((EditText) form.findViewById(R.id.new_password)).setText(next);
        ((EditText) form.findViewById(R.id.confirm_password)).setText(confirm);
        form.findViewById(R.id.edit_btn).performClick();
    }

    @Test
    public void changePassword() {
        MainActivity main = changePassword("demo03");
        View form = frame1(main).getView();
        // An empty new password and a confirmation that does not match are asserted with no wait;
        // the wrong current password is waited for, because its message comes from the server.
        type(main, "pass03", "", "new03");
        assertEquals(main.getString(R.string.form_error_empty), text(form, R.id.error));
        type(main, "pass03", "new03", "other");
        assertEquals(main.getString(R.string.form_error_miss_password), text(form, R.id.error));
        type(main, "wrong", "new03", "new03");
        assertTrue(waitFor(() -> "現在のパスワードが正しくありません".equals(text(form, R.id.error))));

        // With save_password on, a successful change stores the new password, encrypted.
        pref().edit().putBoolean("save_password", true).commit();
        type(main, "pass03", "new03", "new03");
        assertTrue(waitFor(() -> shows(main, MenuFragment.class)));
        assertEquals(main.getString(R.string.toast_change_password), ShadowToast.getTextOfLatestToast());
        assertEquals("new03", AppUtil.getDecrypt(app(), pref().getString("password", "")));

        // a failure with no message signs out, and signing in again returns to the password change
        MainActivity expired = changePassword("demo01");
        // Clearing session_id before submitting is what makes this request fail with no message.
        pref().edit().putString("session_id", "").commit();
        type(expired, "pass01", "new01", "new01");
        assertTrue(waitFor(() -> shows(expired, InquireLoginFragment.class)));
        signIn(expired, "demo01", "pass01");
        assertTrue(waitFor(() -> shows(expired, ChangePasswordFragment.class)));
    }

    @Test
    public void goldMileage() {
        // demo01 is on the gold course: 1200pt, two brand rows and an exchange line that mentions
        // 12g.
        MainActivity main = open("demo01", MainActivity.FRAGMENT_CX_MILEAGE, CxMileageFragment.class);
        View info = frame1(main).getView();
        assertTrue(waitFor(() -> info.findViewById(R.id.main_holder).getVisibility() == View.VISIBLE));
        assertEquals("見本 太郎 様", text(info, R.id.name));
        assertEquals("金交換コース", text(info, R.id.course));
        assertEquals("1200pt", text(info, R.id.point));
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.brand_point)).getChildCount());
        assertEquals(main.getString(R.string.cx_mileage_subtitle_brand_point_gold), text(info, R.id.subtitle_brand_point));
        assertTrue(((TextView) ((LinearLayout) info.findViewById(R.id.exchange_point)).getChildAt(0)).getText().toString().contains("12g"));
        assertTrue(text(info, R.id.attention).contains("1g単位"));

        // Exchange puts the request form in place of the view in frame_1, so the wait compares
        // against the old view.
        info.findViewById(R.id.exchange_btn).performClick();
        assertTrue(waitFor(() -> shows(main, CxMileageFragment.class) && frame1(main).getView() != info
                && frame1(main).getView().findViewById(R.id.main_holder).getVisibility() == View.VISIBLE));
        View form = frame1(main).getView();
        assertEquals(View.GONE, form.findViewById(R.id.select_holder).getVisibility());
        assertEquals(main.getString(R.string.cx_mileage_form_num_gold), text(form, R.id.form_num));
        assertEquals(2, ((Spinner) form.findViewById(R.id.method)).getAdapter().getCount());
        // A blank count and a zero count are both refused with a toast.
        for (String refused : new String[] {"", "0"}) {
            ((EditText) form.findViewById(R.id.num)).setText(refused);
            form.findViewById(R.id.send_btn).performClick();
            assertEquals(main.getString(R.string.form_error_require_num), ShadowToast.getTextOfLatestToast());
        }
        ((EditText) form.findViewById(R.id.num)).setText("13");
        form.findViewById(R.id.send_btn).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("ポイントが不足しています")));
        assertTrue(frame1(main).getView() == form);

        ((Spinner) form.findViewById(R.id.method)).setSelection(1);
        ((EditText) form.findViewById(R.id.num)).setText("5");
        form.findViewById(R.id.send_btn).performClick();
        assertTrue(waitFor(() -> frame1(main).getView() != form && frame1(main).getView() != null
                && "700pt".equals(text(frame1(main).getView(), R.id.point))));
        assertEquals(main.getString(R.string.toast_cx_mileage_request_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsMileageAndNone() {
        // demo02 is on a goods course: two exchange rows and the select subtitle.
        MainActivity main = open("demo02", MainActivity.FRAGMENT_CX_MILEAGE, CxMileageFragment.class);
        View info = frame1(main).getView();
        assertTrue(waitFor(() -> info.findViewById(R.id.main_holder).getVisibility() == View.VISIBLE));
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.exchange_point)).getChildCount());
        assertEquals(main.getString(R.string.cx_mileage_subtitle_brand_point_select), text(info, R.id.subtitle_brand_point));

        // Opening the request screen directly shows the goods form, with the gold section hidden.
        main.changeFragment(R.id.frame_1, MainActivity.FRAGMENT_CX_MILEAGE_REQUEST);
        assertTrue(waitFor(() -> frame1(main).getView() != info && frame1(main).getView() != null
                && frame1(main).getView().findViewById(R.id.main_holder).getVisibility() == View.VISIBLE));
        View form = frame1(main).getView();
        assertEquals(View.GONE, form.findViewById(R.id.gold_holder).getVisibility());
        Spinner goods = form.findViewById(R.id.goods);
        assertEquals("カタログギフトB", goods.getAdapter().getItem(1));
        goods.setSelection(1);
        ((EditText) form.findViewById(R.id.num)).setText("3");
        form.findViewById(R.id.send_btn).performClick();
        // Sending 3 of the second goods item leaves 50pt on the info view that comes back.
        assertTrue(waitFor(() -> frame1(main).getView() != form && frame1(main).getView() != null
                && "50pt".equals(text(frame1(main).getView(), R.id.point))));

        // demo03 has no mileage: the toast appears and frame_1 falls back to the menu.
        MainActivity none = open("demo03", MainActivity.FRAGMENT_INQUIRE, InquireFragment.class);
        none.changeFragment(R.id.frame_1, MainActivity.FRAGMENT_CX_MILEAGE);
        assertTrue(waitFor(() -> "CXマイレージの対象ではありません".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> shows(none, MenuFragment.class)));
    }

    @Test
    public void simulation() {
        ActivityController<SimulationActivity> controller = Robolectric.buildActivity(SimulationActivity.class).setup();
        SimulationActivity simulation = controller.get();
        // The simulation screen hides select_activity_btn and shows a notice above its own sign-in
        // form.
        assertEquals(View.GONE, simulation.findViewById(R.id.select_activity_btn).getVisibility());
        assertTrue(waitFor(() -> text(simulation.findViewById(R.id.fragment_root), R.id.info_detail).contains("システムメンテナンス")));
        ((EditText) simulation.findViewById(R.id.login_id)).setText("demo02");
        ((EditText) simulation.findViewById(R.id.password)).setText("pass02");
        simulation.findViewById(R.id.login_btn).performClick();
        assertTrue(waitFor(() -> simulation.findViewById(R.id.webview) != null));
        String url = shadowOf((WebView) simulation.findViewById(R.id.webview)).getLastLoadedUrl();
        // A demo02 sign-in loads the simulation page with an empty HTFunction,
        // Position=container_outer and sl=2.
        assertEquals("http://localhost:18081/hometradev2/BaibaiSimulation/BaibaiSimulation.aspx?HTFunction=&SessionID="
                + pref().getString("session_id", "") + "&ItakushaCode=1000002&LoginID=" + TradeApiUtil.encryption("0011000002")
                + "&GyomuKbn=1&ExcluTB=1&Position=container_outer&sl=2", url);
        WebView web = simulation.findViewById(R.id.webview);
        lookupFails(web, false);
        assertEquals(View.VISIBLE, web.getVisibility());
        lookupFails(web, true);
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Back closes the activity; a second one then shows the webview at once, with no sign-in
        // in between.
        simulation.findViewById(R.id.back_btn).performClick();
        assertTrue(simulation.isFinishing());

        SimulationActivity again = Robolectric.buildActivity(SimulationActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.webview) != null);
    }

    @Test
    public void webPageScreen() {
        // The caller extra is set to menu, as MenuFragment sends it; the header title is then
        // hidden.
        Intent intent = new Intent(app(), WebViewActivity.class).putExtra(BaseFragment.ARGS_URL, "http://localhost:18081/page/faq")
                .putExtra("title", "よくある質問").putExtra("caller", "menu");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        WebView web = page.getView().findViewById(R.id.webview);
        assertEquals("http://localhost:18081/page/faq", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.getView().findViewById(R.id.header_title_holder).getVisibility());
        assertTrue(waitFor(() -> stubs.data.screenLog.contains("よくある質問")));

        lookupFails(web, false);
        assertEquals(View.VISIBLE, web.getVisibility());
        lookupFails(web, true);
        assertEquals(View.INVISIBLE, web.getVisibility());
        // onPageStarted makes a hidden page visible again.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost:18081/page/company", null);
        assertEquals(View.VISIBLE, web.getVisibility());

        // With two history entries, the first back tap goes back once and keeps the activity; the
        // second tap finishes it.
        shadowOf(web).pushEntryToHistory("http://localhost:18081/page/faq");
        shadowOf(web).pushEntryToHistory("http://localhost:18081/page/company");
        activity.findViewById(R.id.webview_back_btn).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.findViewById(R.id.webview_back_btn).performClick();
        assertTrue(activity.isFinishing());

        // With no title or caller extras there is no webview_back_btn, and back_btn closes the
        // screen.
        WebViewActivity plain = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra(BaseFragment.ARGS_URL, "http://localhost:18081/overseas")).setup().get();
        assertTrue(plain.findViewById(R.id.webview_back_btn) == null);
        plain.findViewById(R.id.back_btn).performClick();
        assertTrue(plain.isFinishing());

        WebViewActivity pressed = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The system back press finishes the screen too.
        pressed.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(pressed.isFinishing());
    }
}
