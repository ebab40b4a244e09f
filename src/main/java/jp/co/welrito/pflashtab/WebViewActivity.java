/*
 * Hosts a WebViewFragment in frame_1 and passes it the URL and title from the launching intent.
 * The intent's caller extra picks the layout: "menu" selects the menu variant, while any other
 * value, or a missing intent, selects the plain one. The back button closes the activity. The
 * browser-back button, wired only when the layout contains it, asks the first WebViewFragment
 * found to go back.
 */
package jp.co.welrito.pflashtab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.WebViewFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * WebView表示するActivity
 *
 */
public class WebViewActivity extends AuthAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        if (intent == null) {
            setContentView(R.layout.activity_webview);

        } else {
            bundle.putString(BaseFragment.ARGS_URL, intent.getStringExtra(BaseFragment.ARGS_URL));
            bundle.putString("title", intent.getStringExtra("title"));

            String caller = intent.getStringExtra("caller");
            // The emptiness check covers a null extra before equals is called on it.
            if (!StringUtils.isEmpty(caller) && caller.equals("menu")) {
                setContentView(R.layout.activity_webview_menu);

            } else {
                setContentView(R.layout.activity_webview);

            }
        }

        //戻るボタンイベント
        findViewById(R.id.back_btn).setOnClickListener(mBackBtnListener);

        //ブラウザの戻るボタンイベント
        if (findViewById(R.id.webview_back_btn) != null){
            findViewById(R.id.webview_back_btn).setOnClickListener(mBrowserBackBtnListener);
        }

        // Passes along the id of the same container the fragment is placed into below.
        bundle.putInt(BaseFragment.ARGS_FRAME_ID, R.id.frame_1);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        // Without a back stack entry, the system back key closes the activity.
        fragmentTransaction.replace(R.id.frame_1, webViewFragment);
        fragmentTransaction.commit();

    }

    protected View.OnClickListener mBackBtnListener = (View v) -> finish();

    protected View.OnClickListener mBrowserBackBtnListener = (View v) -> {

        // WebViewのバックキーを処理
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The loop stops at the first WebViewFragment, so any other fragments in the manager
            // are not asked to go back.
            if (fragment instanceof WebViewFragment) {
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                webViewFragment.goBack();
                break;
            }
        }
    };
}
