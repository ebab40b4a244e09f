/*
 * Shows market news full-screen as one NewsFragment in frame_1, with the provider services started
 * on each create. setNewsList rebuilds the fragment for a given provider, and the update and
 * provider buttons call it again. The news item passed in the launching intent is handed to the
 * first list only.
 */
package jp.co.welrito.pflashtab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.NewsFragment;
import jp.co.welrito.pflashtab.services.NewsProviderIntentService;

/**
 * 市況ニュース画面 - アクティビティ
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // The provider service is started on every create, including recreation after a
        // configuration change.
        startService(new Intent(getApplicationContext(), NewsProviderIntentService.class));
        // On recreation the restored fragment is kept rather than replaced.
        if (savedInstanceState == null) {
            setNewsList("");
        }
    }

    /**
     * The provider string is passed to the fragment unchanged, and the full-mode flag and frame id
     * are set on each call.
     */
    public void setNewsList(String provider) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();

        bundle.putBoolean(NewsFragment.ARGS_FULL_MODE, true);
        bundle.putInt(BaseFragment.ARGS_FRAME_ID, R.id.frame_1);
        bundle.putString("provider", provider);

        Intent intent = getIntent();
        if (intent != null) {
            bundle.putParcelable("item", intent.getParcelableExtra("item"));
            // The extra is removed after first use, so a later refresh or provider switch does not
            // open the same item again; a missing extra puts null.
            intent.removeExtra("item");
        }

        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(bundle);
        // The list replaces the one shown, so back leaves the screen.
        fragmentTransaction.replace(R.id.frame_1, fragment);
        fragmentTransaction.commit();
    }

    // region
    public void OnClickBackBtn(View view) {
        finish();
    }

    public void OnClickUpdateBtn(View view) {
        setNewsList("");
    }

    public void OnClickProviderBtn(View view) {
        // The provider comes from the tapped button's tag_news_provider tag.
        setNewsList((String) view.getTag(R.string.tag_news_provider));
    }
    // endregion
}
