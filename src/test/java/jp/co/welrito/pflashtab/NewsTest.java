/*
 * Drives the news screen through Robolectric in two places: the news fragment in frame_3 of
 * MainActivity, and NewsActivity, which that fragment's zoom button opens. Both tests read the
 * fragment's detail text and list through the detail and list helpers. They wrap each expected
 * change in waitFor, because the new content is checked after the click, not at the moment it
 * returns. The full-screen test first runs NewsProviderIntentService so that a provider list is in
 * preferences before MainActivity is built. It then switches provider, refreshes, lets an item
 * load fail and tries both ways of leaving.
 */
package jp.co.welrito.pflashtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.welrito.pflashtab.services.NewsProviderIntentService;
import jp.co.welrito.pflashtab.utils.Items.NewsListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: news in a frame and full-screen news. */
public class NewsTest extends AppTest {

    /**
     * Needs the fragment's view to exist; before it is created getView() returns null and this
     * call throws.
     */
    private static String detail(Fragment news) {
        return ((TextView) news.getView().findViewById(R.id.detail)).getText().toString();
    }

    private static ListView list(Fragment news) {
        return news.getView().findViewById(android.R.id.list);
    }

    @Test
    public void newsInAFrame() {
        MainActivity main = MainTest.main();
        Fragment news = MainTest.frame(main, R.id.frame_3);
        // The first item's headline appears with no tap, and only then are the five list rows
        // counted.
        assertTrue(waitFor(() -> detail(news).startsWith("金先物、続伸して寄り付く")));
        assertEquals(5, list(news).getAdapter().getCount());
        assertTrue(detail(news).contains("東京金先物は海外高を受けて続伸して始まった。"));

        // Taps position 3 with id 3; the zoom intent below carries whichever item is selected
        // here, so its uid depends on this tap.
        list(news).performItemClick(null, 3, 3);
        assertTrue(waitFor(() -> detail(news).startsWith("円相場、1ドル151円台で推移")));

        news.getView().findViewById(R.id.zoom_btn).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not return it again.
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("N1004", ((NewsListItem.Data) zoom.getParcelableExtra("item")).getUid());
    }

    @Test
    public void fullScreenNews() throws Exception {
        // Running the service stores news_provider_list; the wait's result is ignored, so a
        // failure there shows up only later, at the provider count check.
        Robolectric.buildIntentService(NewsProviderIntentService.class).create().handleIntent();
        waitFor(() -> !pref().getString("news_provider_list", "").isEmpty());
        MainActivity main = MainTest.main();
        Fragment frame = MainTest.frame(main, R.id.frame_3);
        waitFor(() -> list(frame).getAdapter() != null);
        // Selects position 2 so that the zoomed screen opens on that item; the next wait keys on
        // the start of its headline.
        list(frame).performItemClick(null, 2, 2);
        waitFor(() -> detail(frame).startsWith("原油"));
        frame.getView().findViewById(R.id.zoom_btn).performClick();

        // Builds NewsActivity from the intent that the zoom button started, so it gets the same
        // item extra.
        ActivityController<NewsActivity> controller =
                Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        NewsActivity activity = controller.get();
        Fragment news = activity.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        assertTrue(waitFor(() -> detail(news).startsWith("原油、在庫減で反発")));

        LinearLayout providers = news.getView().findViewById(R.id.provider_holder);
        assertEquals(2, providers.getChildCount());
        assertEquals("共同ニュース", ((TextView) providers.getChildAt(0)).getText().toString());
        providers.getChildAt(0).performClick();
        // A provider tap replaces the fragment in frame_1, so the old reference goes stale and the
        // new one must be looked up again.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_1) != news));
        Fragment kyodo = activity.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        assertTrue(waitFor(() -> kyodo.getView() != null && list(kyodo).getAdapter() != null));
        assertEquals(2, list(kyodo).getAdapter().getCount());
        assertTrue(waitFor(() -> detail(kyodo).startsWith("日銀、政策金利を据え置き")));

        // Update replaces the provider-filtered fragment with one that lists all five items again.
        activity.findViewById(R.id.update).performClick();
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_1) != kyodo));
        Fragment all = activity.getSupportFragmentManager().findFragmentById(R.id.frame_1);
        assertTrue(waitFor(() -> all.getView() != null && list(all).getAdapter() != null && list(all).getAdapter().getCount() == 5));

        // With stubs stopped the item request fails: a server-error toast appears and the detail
        // stays empty. finally restarts stubs even if an assertion fails, so later tests still
        // have them.
        stubs.stop();
        try {
            list(all).performItemClick(null, 1, 1);
            assertTrue(waitFor(() -> main.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("", detail(all));
        } finally {
            startStubs();
        }

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        // A NewsActivity built without any intent extra still finishes on the system back press.
        NewsActivity pressed = Robolectric.buildActivity(NewsActivity.class).setup().get();
        pressed.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(pressed.isFinishing());
    }
}
