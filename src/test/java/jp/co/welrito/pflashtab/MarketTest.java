/*
 * Checks the market list, the contract-month list and the quote board against the live feed, and
 * the socket reader's line framing against a local server. Each screen test builds a fresh
 * MainActivity through MainTest.main(). contractMonths() and quotation() then load frame_1 through
 * changeFragment with tag arguments. pick() answers the selection dialogs that the change-brand
 * and change-unit buttons open. The feed test drives SocketUtil directly and collects its output
 * in a Lines fragment.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.welrito.pflashtab.adapters.MarketAdapter;
import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.ContractMonthFragment;
import jp.co.welrito.pflashtab.fragments.MarketFragment;
import jp.co.welrito.pflashtab.fragments.QuotationFragment;
import jp.co.welrito.pflashtab.services.MstListIntentService;
import jp.co.welrito.pflashtab.utils.SocketUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 5, 6 and 7: market list, contract months and quote board with the live feed. */
public class MarketTest extends AppTest {

    /**
     * Reads a TextView's text as a String, so callers can compare it or match it against a
     * pattern.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static BaseFragment frame1(MainActivity main) {
        return (BaseFragment) MainTest.frame(main, R.id.frame_1);
    }

    /**
     * Waits for the dialog with the given tag, then builds each row from the adapter rather than
     * reading the ListView's children, and clicks the first row whose name matches. It then waits
     * for the dialog to go, and throws AssertionError if no row matches.
     */
    private static void pick(MainActivity main, String tag, String name) {
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = dialog.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                list.performItemClick(row, i, i);
                waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) == null);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * The first row's contract-month colour is the only visible effect the highlight test below
     * can observe.
     */
    private static int monthColour(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.contract_month)).getCurrentTextColor();
    }

    @Test
    public void marketRowsMoveWithTheFeedAndOpenTheirScreens() {
        MainActivity main = MainTest.main();
        RecyclerView list = frame1(main).getView().findViewById(R.id.recycler_view);
        // The list must show eight rows and the first row's current price before any field is
        // read.
        assertTrue(waitFor(() -> list.getChildCount() == 8 && !text(list.getChildAt(0), R.id.current).isEmpty()));
        View gold = list.getChildAt(0);
        assertEquals("金 標準", text(gold, R.id.disp_name));
        assertTrue(text(gold, R.id.contract_month).matches("\\d\\d/\\d\\d"));
        assertTrue(text(gold, R.id.high).matches("\\d+"));
        String change = text(gold, R.id.change);
        // A change text starting with "-" must use the down colour, and any other text the up
        // colour; "-12" gives R.color.down.
        assertEquals(main.getColor(change.startsWith("-") ? R.color.down : R.color.up),
                ((TextView) gold.findViewById(R.id.change)).getCurrentTextColor());
        String first = text(gold, R.id.current);
        // The current price must change and the state image must appear, which shows that feed
        // updates reach the bound rows.
        assertTrue(waitFor(() -> !text(list.getChildAt(0), R.id.current).equals(first)));
        assertTrue(waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.state)).getDrawable() != null));

        MarketFragment market = (MarketFragment) frame1(main);
        String month = text(gold, R.id.contract_month);
        // The line is tab-separated: tag, month, six "#" fields, then "*" and "1". With those last
        // two fields set the month turns to the up colour, and with both empty it returns to
        // text_base.
        market.updateMarketView("GOLDSTD\t" + month + "\t#\t#\t#\t#\t#\t#\t*\t1");
        assertTrue(waitFor(() -> monthColour(list) == main.getColor(R.color.up)));
        market.updateMarketView("GOLDSTD\t" + month + "\t#\t#\t#\t#\t#\t#\t\t");
        assertTrue(waitFor(() -> monthColour(list) == main.getColor(R.color.text_base)));

        // The third row (GOLDSPT) opens the quote board directly, while the first row (GOLDSTD)
        // opens the contract-month list.
        list.getChildAt(2).performClick();
        assertTrue(waitFor(() -> frame1(main) instanceof QuotationFragment));
        assertEquals("GOLDSPT", frame1(main).getTagName());
        // Returning to the market list builds a new fragment, so the RecyclerView is looked up
        // again and not reused.
        main.changeFragment(R.id.frame_1, MainActivity.FRAGMENT_MARKET);
        waitFor(() -> frame1(main) instanceof MarketFragment && frame1(main).getView() != null);
        RecyclerView again = frame1(main).getView().findViewById(R.id.recycler_view);
        waitFor(() -> again.getChildCount() == 8);
        again.getChildAt(0).performClick();
        assertTrue(waitFor(() -> frame1(main) instanceof ContractMonthFragment));
        assertEquals("GOLDSTD", frame1(main).getTagName());
    }

    @Test
    public void reorderSavesTheOrderThatTheMasterListKeeps() {
        MainActivity main = MainTest.main();
        View market = frame1(main).getView();
        RecyclerView list = market.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 8);
        // Reorder mode activates its button and disables the frame's select button, so the frame
        // cannot be swapped during a drag.
        View order = market.findViewById(R.id.change_order_btn);
        order.performClick();
        assertTrue(order.isActivated());
        assertFalse(market.findViewById(R.id.select_activity_btn).isEnabled());
        // ItemTouchHelper attaches itself as the list's first item decoration. Starting a drag and
        // then releasing without any motion leaves the order unchanged, so row 1 is still GOLDMIN.
        ItemTouchHelper drag = (ItemTouchHelper) list.getItemDecorationAt(0);
        drag.startDrag(list.getChildViewHolder(list.getChildAt(1)));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(1000);
        assertEquals("GOLDMIN", ((MarketAdapter) list.getAdapter()).getItem(1).getTagName());
        // In reorder mode a row tap does not navigate, so frame_1 stays a MarketFragment.
        list.getChildAt(1).performClick();
        assertTrue(frame1(main) instanceof MarketFragment);
        ((MarketAdapter) list.getAdapter()).move(0, 2);
        // The move above turns [GOLDSTD, GOLDMIN, GOLDSPT] into [GOLDMIN, GOLDSPT, GOLDSTD];
        // leaving reorder mode writes that order to "mst_list".
        order.performClick();
        assertFalse(order.isActivated());
        assertTrue(pref().getString("mst_list", "").startsWith("[{\"tagname\":\"GOLDMIN\""));

        // Running the service again must keep the user's order while filling in each entry's
        // dispname and spotFlag, as the expected JSON shows.
        Robolectric.buildIntentService(MstListIntentService.class).create().handleIntent();
        waitFor(() -> false, 1000);
        String saved = pref().getString("mst_list", "");
        assertTrue(saved, saved.startsWith("[{\"tagname\":\"GOLDMIN\",\"dispname\":\"金 ミニ\",\"spotFlag\":0},"
                + "{\"tagname\":\"GOLDSPT\",\"dispname\":\"金 スポット\",\"spotFlag\":1},{\"tagname\":\"GOLDSTD\""));
    }

    /** Receives the lines that the app's socket reader hands on. */
    public static class Lines extends Fragment {
        /**
         * The socket reader adds lines on its own thread while the test thread polls the size,
         * hence a list that is safe for concurrent reads and writes.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();

        /**
         * Public and named "take" to match the method name given to SocketUtil, which hands each
         * received line here.
         */
        public void take(String line) {
            lines.add(line);
        }
    }

    @Test
    public void feedLinesKeepSplitCharactersAndReconnectAfterTheServerCloses() throws Exception {
        // Port 0 picks a free port on localhost. The timeout makes accept() throw after ten
        // seconds instead of hanging if the reader never connects.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("localhost"))) {
            server.setSoTimeout(10000);
            Lines fragment = new Lines();
            SocketUtil feed = new SocketUtil("localhost", server.getLocalPort(), "take", fragment, "pflashtab");
            feed.start();
            try {
                // "GOLDSPT\t" is 8 bytes and U+3000 takes 3 bytes in UTF-8, so the 12-byte line
                // splits after the character's first byte. The reader must join the two reads into
                // one character, and the delivered line drops the "\n".
                byte[] line = "GOLDSPT\t\u3000\n".getBytes(StandardCharsets.UTF_8);
                try (Socket first = server.accept()) {
                    OutputStream out = first.getOutputStream();
                    out.write(line, 0, 9);
                    out.flush();
                    Thread.sleep(300);
                    out.write(line, 9, line.length - 9);
                    out.flush();
                    assertTrue(waitFor(() -> fragment.lines.size() == 1));
                }
                assertEquals("GOLDSPT\t\u3000", fragment.lines.get(0));
                // The first connection is closed by now, so this accept succeeds only if the
                // reader reconnects on its own.
                server.accept().close();
            } finally {
                // finish() runs in finally so the reader thread stops even when an assertion
                // fails.
                feed.finish();
            }
        }
    }

    /**
     * Opens a contract-month screen in frame_1 for one tag and waits until its view exists.
     */
    private static MainActivity contractMonths(String tagname, String dispName) {
        MainActivity main = MainTest.main();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARGS_TAGNAME, tagname);
        args.putString(BaseFragment.ARGS_DISPNAME, dispName);
        main.changeFragment(R.id.frame_1, MainActivity.FRAGMENT_CM, args);
        waitFor(() -> frame1(main) instanceof ContractMonthFragment && frame1(main).getView() != null);
        return main;
    }

    @Test
    public void contractMonthsShowTheFeedAndLeadOn() {
        MainActivity main = contractMonths("GOLDSTD", "金 標準");
        View view = frame1(main).getView();
        LinearLayout holder = view.findViewById(R.id.list_holder);
        // Six month rows are expected, with the first label ordered before the last; the two-digit
        // "dd/dd" form makes string order follow the digits.
        assertTrue(waitFor(() -> holder.getChildCount() == 6 && !text(holder.getChildAt(0), R.id.current).isEmpty()));
        assertEquals("金 標準", text(view, R.id.title));
        String month = text(holder.getChildAt(0), R.id.contract_month_label);
        assertTrue(month.matches("\\d\\d/\\d\\d"));
        assertTrue(month.compareTo(text(holder.getChildAt(5), R.id.contract_month_label)) < 0);
        assertTrue(text(holder.getChildAt(0), R.id.current_hour).matches("\\d\\d:\\d\\d"));
        String first = text(holder.getChildAt(0), R.id.current);
        assertTrue(waitFor(() -> !text(holder.getChildAt(0), R.id.current).equals(first)));

        holder.getChildAt(0).performClick();
        assertTrue(waitFor(() -> frame1(main) instanceof QuotationFragment));
        // The quote board's tag unit is the tag name followed by the month label without its
        // slash, so a "dd/dd" label adds four digits to "GOLDSTD".
        assertEquals("GOLDSTD" + month.replace("/", ""), frame1(main).getTagUnit());

        // A second activity tests the brand dialog. Picking "白金 標準" keeps the contract-month
        // screen but switches it to PLATSTD and its title, and back then returns to the market
        // list.
        MainActivity other = contractMonths("GOLDSTD", "金 標準");
        frame1(other).getView().findViewById(R.id.change_brand_btn).performClick();
        pick(other, "select_tagname", "白金 標準");
        assertTrue(waitFor(() -> frame1(other) instanceof ContractMonthFragment && "PLATSTD".equals(frame1(other).getTagName())));
        waitFor(() -> frame1(other).getView() != null);
        assertEquals("白金 標準", text(frame1(other).getView(), R.id.title));
        frame1(other).getView().findViewById(R.id.back_btn).performClick();
        assertTrue(waitFor(() -> frame1(other) instanceof MarketFragment));
    }

    /**
     * Opens a quote board in frame_1 with the spot flag set by the caller; 0 is used for the
     * futures board and 1 for the spot board.
     */
    private static MainActivity quotation(String tagname, String dispName, int spotFlag) {
        MainActivity main = MainTest.main();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARGS_TAGNAME, tagname);
        args.putString(BaseFragment.ARGS_DISPNAME, dispName);
        args.putInt(BaseFragment.ARGS_SPOT_FLAG, spotFlag);
        main.changeFragment(R.id.frame_1, MainActivity.FRAGMENT_CQ, args);
        waitFor(() -> frame1(main) instanceof QuotationFragment && frame1(main).getView() != null);
        return main;
    }

    /**
     * Counts ladder rows that are VISIBLE, so GONE and INVISIBLE rows both count as hidden.
     */
    private static int visibleRows(LinearLayout ladder) {
        int visible = 0;
        for (int i = 0; i < ladder.getChildCount(); i++) {
            visible += ladder.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void quoteBoardLadderSummaryAndDialogs() {
        MainActivity main = quotation("SILVERX", "銀", 0);
        View view = frame1(main).getView();
        LinearLayout ladder = view.findViewById(R.id.quotation_holder);
        // The ladder has 20 rows: row 9 holds the best ask and row 10 the best bid, each with ask
        // size, price and bid size in children 0, 1 and 2.
        assertTrue(waitFor(() -> !text(view, R.id.current).isEmpty() && ladder.getChildCount() == 20
                && ((TextView) ((LinearLayout) ladder.getChildAt(10)).getChildAt(1)).length() > 0));
        // "SILVERX" is seven characters long, so tag-unit characters 7–8 and 9–10 form the "dd/dd"
        // label shown in contract_unit.
        assertEquals(frame1(main).getTagUnit().substring(7, 9) + "/" + frame1(main).getTagUnit().substring(9, 11),
                text(view, R.id.contract_unit));
        assertTrue(frame1(main).getTagUnit().startsWith("SILVERX"));
        LinearLayout bestBid = (LinearLayout) ladder.getChildAt(10);
        LinearLayout bestAsk = (LinearLayout) ladder.getChildAt(9);
        double bid = Double.parseDouble(((TextView) bestBid.getChildAt(1)).getText().toString());
        double ask = Double.parseDouble(((TextView) bestAsk.getChildAt(1)).getText().toString());
        assertEquals(0.1, ask - bid, 1e-6);
        assertTrue(((TextView) bestBid.getChildAt(2)).getText().toString().matches("\\d+"));
        assertTrue(((TextView) bestAsk.getChildAt(0)).getText().toString().matches("\\d+"));
        assertTrue(text(view, R.id.open).matches("[\\d.]+"));
        assertTrue(text(view, R.id.current_hour).matches("\\d\\d:\\d\\d"));
        assertEquals(text(view, R.id.current), text(view, R.id.current_top));

        // Tapping the ladder toggles between 10 and 20 visible rows. In the 10-row state rows 5
        // and 14 stay visible, so the rows kept straddle the best ask and best bid at 9 and 10.
        assertEquals(10, visibleRows(ladder));
        ladder.performClick();
        assertEquals(20, visibleRows(ladder));
        ladder.performClick();
        assertEquals(10, visibleRows(ladder));
        assertEquals(View.VISIBLE, ladder.getChildAt(5).getVisibility());
        assertEquals(View.VISIBLE, ladder.getChildAt(14).getVisibility());

        // The unit dialog lists six months, and picking item 3 replaces the board with one whose
        // tag unit equals that item's value.
        view.findViewById(R.id.change_unit_btn).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("select_tag_unit") != null));
        DialogFragment months = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("select_tag_unit");
        ListView monthList = months.getView().findViewById(android.R.id.list);
        assertEquals(6, monthList.getAdapter().getCount());
        monthList.performItemClick(null, 3, 3);
        assertTrue(waitFor(() -> frame1(main) instanceof QuotationFragment && frame1(main).getView() != view));
        assertNotNull(frame1(main).getTagUnit());
        assertEquals(((jp.co.welrito.pflashtab.utils.Items.SelectItem.Data) monthList.getAdapter().getItem(3)).getValue(),
                frame1(main).getTagUnit());

        waitFor(() -> frame1(main).getView() != null);
        // Back from a board with spot flag 0 leads to the contract-month list for the same tag.
        frame1(main).getView().findViewById(R.id.back_btn).performClick();
        assertTrue(waitFor(() -> frame1(main) instanceof ContractMonthFragment));
        assertEquals("SILVERX", frame1(main).getTagName());

        // With spot flag 1 the unit button is invisible. Picking "原油" in the brand dialog keeps a
        // quote board for CRUDEOL, and back from a spot board goes straight to the market list.
        MainActivity spot = quotation("GOLDSPT", "金 スポット", 1);
        assertEquals(View.INVISIBLE, frame1(spot).getView().findViewById(R.id.change_unit_btn).getVisibility());
        frame1(spot).getView().findViewById(R.id.change_brand_btn).performClick();
        pick(spot, "select_tagname", "原油");
        assertTrue(waitFor(() -> frame1(spot) instanceof QuotationFragment && "CRUDEOL".equals(frame1(spot).getTagName())));
        MainActivity spotBack = quotation("GOLDSPT", "金 スポット", 1);
        frame1(spotBack).getView().findViewById(R.id.back_btn).performClick();
        assertTrue(waitFor(() -> frame1(spotBack) instanceof MarketFragment));
    }
}
