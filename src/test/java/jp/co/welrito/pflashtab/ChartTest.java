/*
 * Drives the chart screens under Robolectric, against the stub servers that AppTest starts for
 * each test class. The tests open MainActivity through MainTest and wait for a ChartView to appear
 * in a fragment's main_holder. They then inspect its combined plot, where the first subplot holds
 * the candles and value lines and the second holds the technical lines. Settings are fed in
 * through the shared preferences the app reads. Picks in selection dialogs, and OK results from
 * ChartConfigActivity, are expected to replace the fragment, which each test detects by identity
 * before waiting for the new chart.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.ChartFragment;
import jp.co.welrito.pflashtab.utils.view.ChartView;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.CombinedDomainXYPlot;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.OHLCDataset;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: chart in a frame, chart settings and the full-screen chart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest extends AppTest {

    /**
     * Returns null until the holder has exactly one child. awaitChart polls this, so an empty
     * holder, or one with several children, counts as not ready.
     */
    private static ChartView chartView(Fragment fragment) {
        LinearLayout holder = fragment.getView().findViewById(R.id.main_holder);
        return holder.getChildCount() == 1 ? (ChartView) holder.getChildAt(0) : null;
    }

    /**
     * Fails the test if no chart appears within waitFor's 15-second limit.
     */
    private static ChartView awaitChart(Fragment fragment) {
        assertTrue(waitFor(() -> fragment.getView() != null && chartView(fragment) != null));
        return chartView(fragment);
    }

    /**
     * Index 0 is the price plot and index 1 the technical plot, in the order ChartView adds them.
     */
    private static List<XYPlot> plots(ChartView view) {
        return ((CombinedDomainXYPlot) view.getChart().getPlot()).getSubplots();
    }

    /** Series keys of the lines (datasets after the first) of a plot. */
    private static List<String> lines(XYPlot plot) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < plot.getDatasetCount(); i++) {
            // Skips null slots and the candle dataset, so the list holds only line series, in
            // dataset order, whatever index they start at.
            if (plot.getDataset(i) != null && !(plot.getDataset(i) instanceof OHLCDataset)) {
                keys.add(String.valueOf(plot.getDataset(i).getSeriesKey(0)));
            }
        }
        return keys;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void defaultChartInAFrame() throws Exception {
        MainActivity main = MainTest.main();
        Fragment chart = MainTest.frame(main, R.id.frame_2);
        ChartView view = awaitChart(chart);
        // The expected labels when no chart settings have been saved.
        assertEquals("金 標準", text(chart, R.id.title));
        assertEquals("期近　日足", text(chart, R.id.contract_unit));
        XYPlot price = plots(view).get(0);
        assertEquals(200, price.getDataset(0).getItemCount(0));
        assertEquals(List.of("MA5", "MA10", "MA25"), lines(price));
        assertEquals(List.of("RSI"), lines(plots(view).get(1)));
        // a moving average has no value until its span is full
        assertTrue(Double.isNaN(price.getDataset(3).getYValue(0, 23)));
        assertFalse(Double.isNaN(price.getDataset(3).getYValue(0, 24)));

        // weekends and holidays are left out: the daily bars stand at even steps
        ValueAxis axis = price.getDomainAxis();
        OHLCDataset bars = (OHLCDataset) price.getDataset(0);
        // Takes the axis positions of the first two bars as the step. Every later gap must match
        // it within 1, which holds only if weekend and holiday gaps have been folded out.
        double step = axis.translate(bars.getXValue(0, 1)) - axis.translate(bars.getXValue(0, 0));
        for (int i = 2; i < bars.getItemCount(0); i++) {
            assertEquals(step, axis.translate(bars.getXValue(0, i)) - axis.translate(bars.getXValue(0, i - 1)), 1);
        }

        // Saves a picture of the whole main screen under target for inspection; nothing is
        // asserted on it.
        screenshot(main, "chart-frame");
        // candles in red or blue and the MA5 line in its colour are drawn
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Lays out the chart on its own at 400x300, so it draws at a known size into the bitmap.
        view.layout(0, 0, 400, 300);
        view.draw(new Canvas(bitmap));
        assertTrue(hasColor(bitmap, Color.rgb(0xFF, 0x52, 0x52)) || hasColor(bitmap, Color.rgb(0x40, 0xA0, 0xFF)));
        assertTrue(hasColor(bitmap, Color.parseColor("#FFD54F")));
    }

    /**
     * Scans for an exact ARGB match, so blended edge pixels do not count. It returns at the first
     * hit.
     */
    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void savedSettingsAndPicks() {
        // commit writes synchronously, so the chart built next already reads these values.
        pref().edit().putInt("chart_config_candle_stick", R.id.candle_stick_minute_5)
                .putInt("chart_config_value_area", R.id.bollinger_band)
                .putInt("chart_config_technical_area", R.id.macd).commit();
        MainActivity main = MainTest.main();
        Fragment chart = MainTest.frame(main, R.id.frame_2);
        ChartView view = awaitChart(chart);
        assertEquals("期近　5分足", text(chart, R.id.contract_unit));
        assertEquals(120, plots(view).get(0).getDataset(0).getItemCount(0));
        // Bollinger bands give a centre line plus ±1σ and ±2σ bands: five lines, in this order.
        assertEquals(List.of("BB", "+1.0σ", "-1.0σ", "+2.0σ", "-2.0σ"), lines(plots(view).get(0)));
        assertEquals(List.of("MACD", "シグナル"), lines(plots(view).get(1)));

        // The new settings are saved before the brand is picked, so the chart rebuilt for that
        // pick also uses monthly bars, balance_table and stochastics.
        pref().edit().putInt("chart_config_candle_stick", R.id.candle_stick_monthly)
                .putInt("chart_config_value_area", R.id.balance_table)
                .putInt("chart_config_technical_area", R.id.stochastic).commit();
        chart.getView().findViewById(R.id.select_brand_btn).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("select_tagname") != null));
        DialogFragment brands = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("select_tagname");
        android.widget.ListView list = brands.getView().findViewById(android.R.id.list);
        // The brand dialog is expected to list 8 entries. Position 3 is then picked, and the title
        // check below identifies it.
        assertEquals(8, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        // A pick replaces the fragment in frame_2, so waiting for a different instance shows the
        // reload happened.
        assertTrue(waitFor(() -> MainTest.frame(main, R.id.frame_2) != chart));
        Fragment silver = MainTest.frame(main, R.id.frame_2);
        ChartView silverView = awaitChart(silver);
        assertEquals("銀", text(silver, R.id.title));
        // balance_table is expected to add five lines to the price plot.
        assertEquals(5, lines(plots(silverView).get(0)).size());
        assertEquals(List.of("%K", "%D", "Slow%D"), lines(plots(silverView).get(1)));
        assertTrue(text(silver, R.id.contract_unit).endsWith("月足"));

        // Only the value and technical settings change here; the monthly unit saved earlier stays
        // in place.
        pref().edit().putInt("chart_config_value_area", R.id.fibonacci).putInt("chart_config_technical_area", R.id.volume).commit();
        silver.getView().findViewById(R.id.select_cm_btn).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("select_tag_unit") != null));
        DialogFragment months = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("select_tag_unit");
        android.widget.ListView monthList = months.getView().findViewById(android.R.id.list);
        // Reads the third entry's label before clicking it, so the expected unit text can be built
        // from it.
        String month = ((jp.co.welrito.pflashtab.utils.Items.SelectItem.Data) monthList.getAdapter().getItem(2)).getName();
        monthList.performItemClick(null, 2, 2);
        assertTrue(waitFor(() -> MainTest.frame(main, R.id.frame_2) != silver));
        Fragment picked = MainTest.frame(main, R.id.frame_2);
        ChartView pickedView = awaitChart(picked);
        assertEquals(month + "　月足", text(picked, R.id.contract_unit));
        // fibonacci is expected to draw six lines, and volume a single line.
        assertEquals(6, lines(plots(pickedView).get(0)).size());
        assertEquals(List.of("出来高"), lines(plots(pickedView).get(1)));
    }

    @Test
    public void failedLoadToasts() throws Exception {
        MainActivity main = MainTest.main();
        // Stopping the stub servers makes chart loads fail. The finally block restarts them, so
        // later tests in the class still have servers.
        stubs.stop();
        try {
            // Triggers a chart load through frame_2's activity button and the header chart button
            // while the servers are down.
            main.findViewById(R.id.frame_2).findViewById(R.id.select_activity_btn).performClick();
            main.findViewById(R.id.header_menu_chart_btn).performClick();
            assertTrue(waitFor(() -> main.getString(R.string.toast_network_error).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            startStubs();
        }
    }

    @Test
    public void settingsScreen() {
        // Built with frame_2's id in the intent, which the saved result must hand back.
        ChartConfigActivity config = Robolectric.buildActivity(ChartConfigActivity.class,
                new Intent().putExtra(BaseFragment.ARGS_FRAME_ID, R.id.frame_2)).setup().get();
        // With no saved preferences, the screen shows daily bars, moving averages, RSI and a short
        // span of 5.
        assertEquals(R.id.candle_stick_daily, ((RadioGroup) config.findViewById(R.id.candle_stick)).getCheckedRadioButtonId());
        assertEquals(R.id.average_line, config.getCheckedValueArea());
        assertEquals(R.id.rsi, config.getCheckedTechnicalArea());
        EditText shortSpan = config.findViewById(R.id.average_line_short_val);
        EditText signal = config.findViewById(R.id.macd_signal_val);
        assertEquals("5", shortSpan.getText().toString());

        shortSpan.setText("7");
        signal.setText("4");
        // default_average resets only the moving-average fields. The short span returns to 5,
        // while the MACD signal keeps 4 until default_macd sets it to 9.
        config.findViewById(R.id.default_average).performClick();
        assertEquals("5", shortSpan.getText().toString());
        assertEquals("4", signal.getText().toString());
        config.findViewById(R.id.default_macd).performClick();
        assertEquals("9", signal.getText().toString());

        ((EditText) config.findViewById(R.id.stochastic_d_val)).setText("0");
        // A zero stochastic %D span is rejected on save: a toast shows, the screen stays open and
        // nothing is written to preferences.
        config.findViewById(R.id.save_btn).performClick();
        assertEquals(config.getString(R.string.toast_chart_params_0), ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());
        assertFalse(pref().contains("chart_config_candle_stick"));

        ((EditText) config.findViewById(R.id.stochastic_d_val)).setText("4");
        config.findViewById(R.id.candle_stick_weekly).performClick();
        config.findViewById(R.id.bollinger_band).performClick();
        config.findViewById(R.id.stochastic).performClick();
        assertEquals(R.id.bollinger_band, config.getCheckedValueArea());
        config.findViewById(R.id.save_btn).performClick();
        // A valid save finishes with result_code_ok and echoes frame_2's id. It stores the three
        // choices as ids and the %D span as a string.
        assertTrue(config.isFinishing());
        assertEquals(config.getResources().getInteger(R.integer.result_code_ok), shadowOf(config).getResultCode());
        assertEquals(R.id.frame_2, shadowOf(config).getResultIntent().getIntExtra(BaseFragment.ARGS_FRAME_ID, 0));
        assertEquals(R.id.candle_stick_weekly, pref().getInt("chart_config_candle_stick", 0));
        assertEquals(R.id.bollinger_band, pref().getInt("chart_config_value_area", 0));
        assertEquals(R.id.stochastic, pref().getInt("chart_config_technical_area", 0));
        assertEquals("4", pref().getString("chart_config_stochastic_d", ""));

        // A second screen started without extras. Cancel must finish without saving the edited RSI
        // span, leaving the 14 written by the earlier save.
        ChartConfigActivity cancel = Robolectric.buildActivity(ChartConfigActivity.class).setup().get();
        ((EditText) cancel.findViewById(R.id.rsi_average_span_val)).setText("30");
        cancel.findViewById(R.id.cancel_btn).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals("14", pref().getString("chart_config_rsi_average_span", ""));
    }

    @Test
    public void savedSettingsReloadTheChartOfThatFrame() {
        // MainTest.main runs first. The activity under test is a second one built here, so its
        // controller can pause and resume it around the result.
        MainTest.main();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Fragment chart = MainTest.frame(main, R.id.frame_2);
        awaitChart(chart);
        chart.getView().findViewById(R.id.config_btn).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartConfigActivity.class.getName(), request.getComponent().getClassName());
        ChartConfigActivity config = Robolectric.buildActivity(ChartConfigActivity.class, request).setup().get();
        config.findViewById(R.id.candle_stick_weekly).performClick();
        config.findViewById(R.id.save_btn).performClick();

        // Pausing, delivering the result and resuming mirrors returning from another activity. The
        // reload is then awaited by fragment identity.
        controller.pause();
        shadowOf(main).receiveResult(request, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        controller.resume();
        assertTrue(waitFor(() -> MainTest.frame(main, R.id.frame_2) != chart));
        Fragment reloaded = MainTest.frame(main, R.id.frame_2);
        awaitChart(reloaded);
        assertEquals("期近　週足", text(reloaded, R.id.contract_unit));
    }

    /** Taps the shown chart's settings button, returns OK from the settings screen, then awaits the reloaded chart. */
    private static Fragment reloadAfterSettings(ActivityController<ChartActivity> controller, Fragment shown) {
        ChartActivity activity = controller.get();
        shown.getView().findViewById(R.id.config_btn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        // Returns an empty intent with the OK code, so the reload depends on the code and on
        // settings already in preferences.
        shadowOf(activity).receiveResult(request, activity.getResources().getInteger(R.integer.result_code_ok), new Intent());
        controller.resume();
        // The full-screen chart lives in frame_1 of ChartActivity.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_1) != shown));
        Fragment reloaded = activity.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        awaitChart(reloaded);
        return reloaded;
    }

    @Test
    public void fullScreenChart() throws Exception {
        MainActivity main = MainTest.main();
        Fragment chart = MainTest.frame(main, R.id.frame_2);
        awaitChart(chart);
        chart.getView().findViewById(R.id.zoom_btn).performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        // The zoom intent carries the tag unit of the chart shown in the frame. The same intent is
        // reused for the last activity below.
        assertEquals("GOLDSTDLATEST", zoom.getStringExtra(BaseFragment.ARGS_TAGUNIT));
        ActivityController<ChartActivity> controller = Robolectric.buildActivity(ChartActivity.class, zoom).setup();
        ChartActivity full = controller.get();
        Fragment fullChart = full.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        ChartView view = awaitChart(fullChart);
        // In full screen the unit label is part of the title instead of a separate text.
        assertEquals("金 標準 期近　日足", text(fullChart, R.id.title));
        assertEquals(200, plots(view).get(0).getDataset(0).getItemCount(0));
        screenshot(full, "chart-full");

        fullChart.getView().findViewById(R.id.select_brand_btn).performClick();
        assertTrue(waitFor(() -> full.getSupportFragmentManager().findFragmentByTag("select_tagname") != null));
        DialogFragment brands = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag("select_tagname");
        ((android.widget.ListView) brands.getView().findViewById(android.R.id.list)).performItemClick(null, 4, 4);
        // Position 4 in the brand list is expected to give the platinum chart checked next.
        assertTrue(waitFor(() -> full.getSupportFragmentManager().findFragmentById(R.id.frame_1) != fullChart));
        Fragment platinum = full.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        awaitChart(platinum);
        assertTrue(text(platinum, R.id.title).startsWith("白金 標準"));

        // Saved before the settings round trip, which returns an empty intent, so the 15-minute
        // unit reaches the reload only through preferences.
        pref().edit().putInt("chart_config_candle_stick", R.id.candle_stick_minute_15).commit();
        Fragment reloaded = reloadAfterSettings(controller, platinum);
        assertTrue(text(reloaded, R.id.title), text(reloaded, R.id.title).endsWith("15分足"));
        assertNotSame(platinum, reloaded);

        reloaded.getView().findViewById(R.id.select_cm_btn).performClick();
        assertTrue(waitFor(() -> full.getSupportFragmentManager().findFragmentByTag("select_tag_unit") != null));
        DialogFragment months = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag("select_tag_unit");
        android.widget.ListView monthList = months.getView().findViewById(android.R.id.list);
        String month = ((jp.co.welrito.pflashtab.utils.Items.SelectItem.Data) monthList.getAdapter().getItem(2)).getName();
        monthList.performItemClick(null, 2, 2);
        assertTrue(waitFor(() -> full.getSupportFragmentManager().findFragmentById(R.id.frame_1) != reloaded));
        Fragment picked = full.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        awaitChart(picked);
        // Both the picked contract month and the 15-minute unit carry into the title.
        assertEquals("白金 標準 " + month + "　15分足", text(picked, R.id.title));

        // Recreating checks that the brand and month picked earlier survive. reloadAfterSettings
        // then works on the recreated instance, because it calls controller.get().
        ChartActivity again = controller.recreate().get();
        Fragment restored = again.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        awaitChart(restored);
        Fragment reloadedAgain = reloadAfterSettings(controller, restored);
        assertEquals("白金 標準 " + month + "　15分足", text(reloadedAgain, R.id.title));

        // The back button must finish with result_code_ok. System back is checked below only for
        // finishing.
        again.findViewById(R.id.back_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(again.getResources().getInteger(R.integer.result_code_ok), shadowOf(again).getResultCode());

        // A fresh ChartActivity from the original zoom intent, used to exercise the back
        // dispatcher.
        ChartActivity pressed = Robolectric.buildActivity(ChartActivity.class, zoom).setup().get();
        awaitChart(pressed.getSupportFragmentManager().findFragmentById(R.id.frame_1));
        pressed.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(pressed.isFinishing());
    }
}
