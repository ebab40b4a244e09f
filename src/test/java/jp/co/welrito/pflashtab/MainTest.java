/*
 * Checks the main screen's three frames under Robolectric. main() first runs the two list services
 * and waits until both lists sit in preferences, then builds the activity and waits for its first
 * frame. put() performs the two-tap sequence that every frame swap needs: the frame's select
 * button first, then a header button. The shared static controller lets a test recreate the
 * activity that main() built. The tests cover the default frames, each header button, saving and
 * restoring the layout, the marquee and FX labels, and the screens opened outside the frames.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.ChartFragment;
import jp.co.welrito.pflashtab.fragments.ContractMonthFragment;
import jp.co.welrito.pflashtab.fragments.InquireLoginFragment;
import jp.co.welrito.pflashtab.fragments.MarketFragment;
import jp.co.welrito.pflashtab.fragments.NewsFragment;
import jp.co.welrito.pflashtab.services.MenuListIntentService;
import jp.co.welrito.pflashtab.services.MstListIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the main screen and its frames. */
public class MainTest extends AppTest {

    /**
     * Each call to main() overwrites this field, so recreate() always acts on the activity built
     * last.
     */
    static ActivityController<MainActivity> controller;

    /** MainActivity after sign-in, with the background lists stored. */
    static MainActivity main() {
        // Both services must run and store their lists before the activity is built; the wait
        // below blocks until "mst_list" and "menu_list" are non-empty in preferences.
        Robolectric.buildIntentService(MstListIntentService.class).create().handleIntent();
        Robolectric.buildIntentService(MenuListIntentService.class).create().handleIntent();
        waitFor(() -> !pref().getString("mst_list", "").isEmpty() && !pref().getString("menu_list", "").isEmpty());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Returning only once frame_1 holds a fragment lets callers inspect the frames straight
        // away.
        waitFor(() -> frame(main, R.id.frame_1) != null);
        return main;
    }

    /**
     * Looks the fragment up by its container id, so the result is null while nothing is attached
     * to that frame.
     */
    static Fragment frame(MainActivity main, int frameId) {
        return main.getSupportFragmentManager().findFragmentById(frameId);
    }

    /** Taps the select button of a frame, then a header button. */
    static void put(MainActivity main, int frameId, int headerButton) {
        // The old fragment is kept so the wait can tell the replacement apart by identity; waiting
        // for getView() too lets callers read the new frame's views at once.
        Fragment before = frame(main, frameId);
        main.findViewById(frameId).findViewById(R.id.select_activity_btn).performClick();
        main.findViewById(headerButton).performClick();
        waitFor(() -> frame(main, frameId) != before && frame(main, frameId).getView() != null);
    }

    @Test
    public void framesHeaderButtonsAndSelection() {
        MainActivity main = main();
        assertTrue(frame(main, R.id.frame_1) instanceof MarketFragment);
        assertTrue(frame(main, R.id.frame_2) instanceof ChartFragment);
        assertTrue(frame(main, R.id.frame_3) instanceof NewsFragment);

        // No frame is selected yet, so the header button only shows the unselected-frame toast and
        // swaps nothing.
        main.findViewById(R.id.header_menu_news_btn).performClick();
        assertEquals(main.getString(R.string.toast_error_unselected_frame), ShadowToast.getTextOfLatestToast());

        // The select button toggles its activated state, so two taps leave the frame deselected
        // before put() begins.
        View select = main.findViewById(R.id.frame_1).findViewById(R.id.select_activity_btn);
        select.performClick();
        assertTrue(select.isActivated());
        select.performClick();
        assertTrue(!select.isActivated());

        put(main, R.id.frame_1, R.id.header_menu_news_btn);
        assertTrue(frame(main, R.id.frame_1) instanceof NewsFragment);
        put(main, R.id.frame_1, R.id.header_menu_inquire_btn);
        assertTrue(frame(main, R.id.frame_1) instanceof InquireLoginFragment);
        // Inquiry and order frames are identified through getmFuncId, while the menu frame below
        // is identified through getFragmentId.
        assertEquals(MainActivity.FRAGMENT_INQUIRE, ((BaseFragment) frame(main, R.id.frame_1)).getmFuncId());
        put(main, R.id.frame_1, R.id.header_menu_order_btn);
        assertEquals(MainActivity.FRAGMENT_ORDER_MENU, ((BaseFragment) frame(main, R.id.frame_1)).getmFuncId());
        put(main, R.id.frame_1, R.id.header_menu_menu_btn);
        assertEquals(MainActivity.FRAGMENT_MENU, ((BaseFragment) frame(main, R.id.frame_1)).getFragmentId());
        put(main, R.id.frame_1, R.id.header_menu_chart_btn);
        assertTrue(frame(main, R.id.frame_1) instanceof ChartFragment);
        put(main, R.id.frame_1, R.id.header_menu_top_btn);
        assertTrue(frame(main, R.id.frame_1) instanceof MarketFragment);

        // After recreate() the restored activity must still accept a frame swap, and a back press
        // then finishes it.
        MainActivity again = controller.recreate().get();
        put(again, R.id.frame_1, R.id.header_menu_news_btn);
        assertTrue(frame(again, R.id.frame_1) instanceof NewsFragment);
        again.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void chartTakesOverAContractMonthFrame() {
        MainActivity main = main();
        // These arguments give frame_1 a contract-month screen for one tag, as a market row would.
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARGS_TAGNAME, "SILVERX");
        args.putString(BaseFragment.ARGS_DISPNAME, "銀");
        main.changeFragment(R.id.frame_1, MainActivity.FRAGMENT_CM, args);
        waitFor(() -> frame(main, R.id.frame_1) instanceof ContractMonthFragment);
        // A chart put into frame_3 takes its tag from the contract-month screen in frame_1 and
        // shows that screen's display name as its title.
        put(main, R.id.frame_3, R.id.header_menu_chart_btn);
        ChartFragment chart = (ChartFragment) frame(main, R.id.frame_3);
        assertEquals("SILVERX", chart.getTagName());
        assertTrue(waitFor(() -> "銀".contentEquals(((TextView) chart.getView().findViewById(R.id.title)).getText())));
    }

    @Test
    public void saveAndSavedDisplay() {
        MainActivity main = main();
        put(main, R.id.frame_2, R.id.header_menu_news_btn);
        // Saving writes one preference key per frame with a zero-based index, so frame_2 becomes
        // "save_fragment_id_1" and frame_1 becomes "save_fragment_id_0".
        main.findViewById(R.id.header_menu_save_btn).performClick();
        assertEquals(MainActivity.FRAGMENT_NEWS, pref().getInt("save_fragment_id_1", 0));
        assertEquals(MainActivity.FRAGMENT_MARKET, pref().getInt("save_fragment_id_0", 0));

        // Swapping frame_2 back to the market list makes the later restore observable: it must
        // bring back the saved news frame and show the home toast.
        put(main, R.id.frame_2, R.id.header_menu_top_btn);
        assertTrue(frame(main, R.id.frame_2) instanceof MarketFragment);
        main.findViewById(R.id.header_menu_save_display_btn).performClick();
        waitFor(() -> frame(main, R.id.frame_2) instanceof NewsFragment);
        assertTrue(frame(main, R.id.frame_2) instanceof NewsFragment);
        assertEquals(main.getString(R.string.toast_info_home), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateMarqueeFxOverseasAndSimulation() {
        MainActivity main = main();
        TextView marquee = main.findViewById(R.id.marquee);
        TextView usdjpy = main.findViewById(R.id.fx_usdjpy);
        // The marquee and both FX labels must fill in before the test records the USD/JPY text it
        // later compares.
        assertTrue(waitFor(() -> marquee.getText().toString().startsWith("金先物、続伸して寄り付く")));
        assertTrue(waitFor(() -> usdjpy.getText().toString().startsWith("USD/JPY 15")));
        assertTrue(((TextView) main.findViewById(R.id.fx_eurusd)).getText().toString().startsWith("EUR/USD 1.0"));
        String first = usdjpy.getText().toString();
        // The condition is never true, so this wait ends only on its time limit; with idleFor that
        // lets time pass so a later refresh can change the USD/JPY text.
        waitFor(() -> false, 2000);
        idleFor(5000);
        assertTrue(waitFor(() -> !usdjpy.getText().toString().equals(first)));

        // Clearing the marquee means the wait below can succeed only after the update button
        // refills it, and frame_3 is compared by identity to prove its news fragment was rebuilt.
        Fragment before = frame(main, R.id.frame_3);
        marquee.setText("");
        main.findViewById(R.id.header_menu_update_btn).performClick();
        waitFor(() -> frame(main, R.id.frame_3) != before && marquee.length() > 0);
        assertNotEquals(before, frame(main, R.id.frame_3));
        assertTrue(frame(main, R.id.frame_3) instanceof NewsFragment);
        assertTrue(marquee.length() > 0);

        // getNextStartedActivity reads the intent that Robolectric recorded, so the test checks
        // the WebViewActivity target and its URL extra without launching it.
        main.findViewById(R.id.header_menu_overseas_btn).performClick();
        Intent overseas = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), overseas.getComponent().getClassName());
        assertEquals(main.getString(R.string.url_overseas_value), overseas.getStringExtra(BaseFragment.ARGS_URL));

        main.findViewById(R.id.header_menu_simulation_btn).performClick();
        assertEquals(SimulationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
