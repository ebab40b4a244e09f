/*
 * Shows an external page in a WebView and reports screen names to LogIntentService: once in
 * onViewCreated when a non-empty title argument is given, and again each time a page finishes
 * loading. onViewCreated runs setWebView before loading mUrl, so the settings and the client are
 * in place for the first request. The client hides the view when the main frame fails a host
 * lookup and shows it again when the next page starts. The back button picks a parent screen from
 * mFuncId, while goBack walks the WebView history and finishes the host activity once there is
 * nothing left to go back to.
 */
package jp.co.welrito.pflashtab.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.WebViewActivity;
import jp.co.welrito.pflashtab.services.LogIntentService;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief 外部URL表示用フラグメント
 */
public class WebViewFragment extends BaseFragment {

    protected final String TAG = "WebViewFragment";
    /**
     * Argument key whose non-empty value is sent as the screen name when the view is created.
     */
    public static final String ARGS_TITLE = "title";
    /**
     * Set in onViewCreated; goBack dereferences it, so goBack must only be called after the view
     * exists.
     */
    WebView mWebView;

    /** @brief 戻るボタン押下リスナー **/
    private View.OnClickListener mBackBtnListener = v -> {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        // The range checks below depend on the numeric order of the MainActivity constants, and
        // both bounds are inclusive.
        int targetId = MainActivity.FRAGMENT_MENU;
        if (mFuncId == MainActivity.FRAGMENT_INFORMATION || mFuncId == MainActivity.FRAGMENT_PRICE_INFO) {
            targetId = MainActivity.FRAGMENT_MENU;
        } else if (mFuncId >= MainActivity.FRAGMENT_AZUKEIREKIN && mFuncId <= MainActivity.FRAGMENT_BUSINESS_FORMAT_DOWNLOAD) {
            targetId = MainActivity.FRAGMENT_INQUIRE;
        } else if (mFuncId >= MainActivity.FRAGMENT_SHINKI_CHUMON && mFuncId <= MainActivity.FRAGMENT_MY_SHOHIN_ENTRY) {
            targetId = MainActivity.FRAGMENT_ORDER_MENU;
        } else {
            // Any other funcId with an empty URL makes the button do nothing; with a URL set it
            // falls through and returns to the menu.
            if (StringUtils.isEmpty(mUrl)) {
                return;
            }
        }

        activity.changeFragment(mFrameId, targetId);
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must hold webview and header_title_holder, while back_btn is optional and
        // checked for below.
        return inflater.inflate(R.layout.fragment_trade_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity == null) return;

        // ログ実装
        Bundle args = getArguments();
        // Without a title argument nothing is logged at creation, though finished pages are still
        // logged by the client.
        if (args != null) {
            String title = args.getString(ARGS_TITLE);
            if (!StringUtils.isEmpty(title)) {
                Intent intent = new Intent(activity, LogIntentService.class);
                intent.putExtra("screen_name", title);
                activity.startService(intent);
            }
        }

        mWebView = view.findViewById(R.id.webview);
        // Must come before loadUrl so that JavaScript, DOM storage and the client apply to the
        // first page.
        setWebView();
        if (view.findViewById(R.id.back_btn) != null) {
            view.findViewById(R.id.back_btn).setOnClickListener(mBackBtnListener);
        }
        // A zero fragment id hides the header row.
        if (mFragmentId == 0) {
            view.findViewById(R.id.header_title_holder).setVisibility(View.GONE);
        }

        // An empty URL leaves the WebView blank.
        if (!StringUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * @brief WebView初期化
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // them all.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.setDrawingCacheEnabled(false);
        // Passing true also drops disk-cached files, so every new view starts without cache.
        mWebView.clearCache(true);
        mWebView.setSaveFromParentEnabled(true);
        mWebView.setSaveEnabled(true);

        mWebView.setWebViewClient(mWebViewClient);
    }
    
    /**
     * Shared by all pages in this WebView; onReceivedError and onPageStarted together decide
     * whether the view is visible.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page is shown again after a failed one hid the view.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Callbacks can arrive after the fragment is detached, and getString and startService
            // need an attached fragment and activity.
            if (getActivity() == null || getView() == null) {
                return;
            }

            // ログ実装
            String screenName = getString(R.string.activity_title_webview) + " - " +  url;
            Intent intent = new Intent(getActivity(), LogIntentService.class);
            intent.putExtra("screen_name", screenName);
            getActivity().startService(intent);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed subresource leaves the page shown.
            if (error.getErrorCode() == ERROR_HOST_LOOKUP && request.isForMainFrame()) {
                if (getActivity() == null) {
                    return;
                }

                if (getView() == null) {
                    return;
                }
                // INVISIBLE keeps the view's space in the layout, so nothing else shifts while the
                // error toast is shown.
                view.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Called by the host activity, which is cast to WebViewActivity; when there is no history
     * left, the activity itself is closed.
     */
    public void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            WebViewActivity activity = (WebViewActivity) getActivity();
            if (activity == null) return;
            activity.finish();
        }
    }
}
