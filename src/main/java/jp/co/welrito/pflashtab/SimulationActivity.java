/*
 * Shows a trade-simulation web page, but only after identity verification. On every resume it
 * looks for a stored session ID in the "pref" preferences. Without one, it shows the login layout,
 * fills its defaults through setLoginDefault, fetches notices asynchronously and logs the login
 * screen. With one, it calls callMain, which logs the simulation screen, sets up a WebView and
 * loads a URL built from the trade base string, the trade parameters and the stored service level.
 * The WebViewClient field hides the page when the page's own host lookup fails, and the back
 * button closes the activity.
 */
package jp.co.welrito.pflashtab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.Items.InfoItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;
import jp.co.welrito.pflashtab.utils.api.TradeApiUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimulationActivity extends AuthAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // セッションＩＤの有る無しで本人認証完了か判断
        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        // The check runs in onResume rather than onCreate, so a session ID stored while this
        // activity was paused is picked up when it comes back.
        if (StringUtils.isEmpty(preferences.getString("session_id", ""))) {
            // 本人認証が完了していない場合

            setContentView(R.layout.fragment_inquire_login);

            // 選択画面へ戻るボタンを非表示にする
            View selectActBtn = findViewById(R.id.select_activity_btn);
            selectActBtn.setVisibility(View.GONE);

            setLoginDefault(preferences, findViewById(R.id.fragment_root));

            // お知らせを取得する
            ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
            Call<InfoItem> call = apiInterface.getInfo("GetOshirase");
            call.enqueue(new Callback<InfoItem>() {
                @Override
                public void onResponse(Call<InfoItem> call, Response<InfoItem> response) {
                    // A non-200 status or a missing body only shows a server-error toast and
                    // leaves the notice text as the layout had it.
                    if (response.code() != 200 || response.body() == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_server_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ArrayList<InfoItem.Data> infoList = response.body().getData();
                    // An OK result with no items shows the no-notices message. An empty list with
                    // any other result code falls through and sets an empty string. For example,
                    // OK with 0 items gives the message, while a non-OK result with 0 items gives
                    // "".
                    if (response.body().getResultCode() == ApiUtil.API_RESULT_OK && infoList.size() == 0) {
                        ((TextView) findViewById(R.id.info_detail)).setText(getString(R.string.info_nothing_message));
                        return;
                    }

                    StringBuilder sb = new StringBuilder();
                    for (InfoItem.Data data : infoList) {
                        // Each notice is formatted with info_format from its title, getNitiji and
                        // detail, in that order. The pieces are joined with nothing between them
                        // beyond what the format itself adds.
                        sb.append(String.format(getString(R.string.info_format), data.getTitle(), data.getNitiji(), data.getDetail()));
                    }

                    TextView textView = findViewById(R.id.info_detail);
                    textView.setText(sb.toString());
                }

                @Override
                public void onFailure(Call<InfoItem> call, Throwable t) {
                    // 万が一通信失敗しても処理は続ける
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
                }
            });

            // The login-screen log is sent right after the notice request is enqueued, without
            // waiting for its response.
            Intent intent = new Intent(getApplicationContext(), LogIntentService.class);
            intent.putExtra("screen_name", getString(R.string.activity_title_inquire_login));
            startService(intent);

        } else {
            // 本人認証済みの場合はそのまま処理
            callMain();
        }
    }

    @Override
    public void callMain() {

        Intent intent = new Intent(getApplicationContext(), LogIntentService.class);
        intent.putExtra("screen_name", getString(R.string.activity_title_simulation));
        startService(intent);

        setContentView(R.layout.activity_simulation);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true); //Enable Javascript
        webView.getSettings().setBuiltInZoomControls(true); //Enable Buildin Zoom Controls
        webView.getSettings().setDomStorageEnabled(true); // DOMストレージを有効化
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 混在コンテンツを許可しない
        webView.setDrawingCacheEnabled(false);
        // Passing true also clears disk files, so each callMain run fetches the page afresh.
        webView.clearCache(true);
        webView.setSaveFromParentEnabled(true);
        webView.setSaveEnabled(true);
        webView.setWebViewClient(mWebViewClient);

        // url生成
        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        // The URL is the trade base, then a fixed page path, then a query made of the trade params
        // (with an empty first argument), a fixed Position value and sl from service_level. sl is
        // left blank when that preference is missing.
        String url = getString(R.string.url_trade_base)
                + "/hometradev2/BaibaiSimulation/BaibaiSimulation.aspx"
                + "?" + TradeApiUtil.getTradeParams("", preferences)
                + "&Position=container_outer"
                + "&sl=" + preferences.getString("service_level","");
        webView.loadUrl(url);

        // 戻るボタンイベント
        findViewById(R.id.back_btn).setOnClickListener(mBackBtnListener);
    }

    /**
     * This is a field, so every callMain run attaches the same client instance to the new WebView.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only a failed host lookup of the page itself hides the page and shows a toast; other
            // load errors, and those of subresources, leave the WebView visible.
            if (error.getErrorCode() == ERROR_HOST_LOOKUP && request.isForMainFrame()) {
                // INVISIBLE hides the error page but keeps the WebView's space in the layout.
                view.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Closes the activity instead of stepping back through the WebView's history.
     */
    private View.OnClickListener mBackBtnListener = (View view) -> finish();
}
