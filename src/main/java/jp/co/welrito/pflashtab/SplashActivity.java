/*
 * Runs at launch. The layout is set before the inherited onCreate. Its start override logs the
 * screen and starts the master-data, menu and news services once per instance, then requests the
 * latest version. A failed or non-200 response, a matching version or the nothing flag moves on to
 * checkRegistration; the message flag shows a non-cancelable update dialog; the store flag opens
 * the market URL and finishes. checkRegistration either opens RegistrationActivity after a delay
 * or calls the auth app with the stored credentials, and the dialog button overrides route by
 * mDialogTag to a retry, the store or registration.
 */
package jp.co.welrito.pflashtab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.services.MenuListIntentService;
import jp.co.welrito.pflashtab.services.MstListIntentService;
import jp.co.welrito.pflashtab.services.NewsProviderIntentService;
import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.Items.VersionCheckItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 初めに表示されるActivity
 *
 */
public class SplashActivity extends AuthAppActivity {

    /**
     * Set on the first start call, so later calls on the same instance skip the log and the three
     * services and only repeat the version check.
     */
    private boolean mSendLog = false;

    /**
     * Filled from the version response in checkVersion and read by goToGooglePlay.
     */
    private String mMarketUrl = "";

    /**
     * The layout is set before super.onCreate, so it is already in place while the base class
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // xmlセット
        setContentView(R.layout.activity_splash);

        //バージョンチェック→本人認証確認→メイン処理へ
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void start() {

        super.start();

        if (!mSendLog) {
            Intent intent = new Intent(getApplicationContext(), LogIntentService.class);
            intent.putExtra("screen_name", getString(R.string.activity_title_splash));
            startService(intent);
            mSendLog = true;

            // マスタデータ算出処理
            Intent intentMst = new Intent(getApplicationContext(), MstListIntentService.class);
            startService(intentMst);

            // メニューリスト算出処理
            Intent intentMenu = new Intent(getApplicationContext(), MenuListIntentService.class);
            startService(intentMenu);

            // ニュース取得処理
            Intent intentNews = new Intent(getApplicationContext(), NewsProviderIntentService.class);
            startService(intentNews);
        }

        // Unlike the block above, this runs on every start call.
        getVersionCheckData();
    }

    private void getVersionCheckData() {

        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<VersionCheckItem> call = apiInterface.getVersionCheck("getNewVersion");
        call.enqueue(new Callback<VersionCheckItem>() {
            @Override
            public void onResponse(Call<VersionCheckItem> call, Response<VersionCheckItem> response) {

                // Every failure path leads to checkRegistration, so an unreachable version server
                // does not stop startup.
                if (response.code() != 200 || response.body() == null) {
                    checkRegistration();
                    return;
                }

                VersionCheckItem item = response.body();
                checkVersion(item);
            }

            @Override
            public void onFailure(Call<VersionCheckItem> call, Throwable throwable) {
                checkRegistration();
            }
        });
    }

    private void checkVersion(VersionCheckItem item) {

        String checkVersion = item.getVersion();
        mMarketUrl = item.getMarketUrl();

        // 現在のバージョン
        String versionName = AppUtil.getVersionName(getApplicationContext());

        // The comparison is on exact strings: a server "1.2" against an installed "1.2.0" counts
        // as different and goes on to the action flag.
        if (checkVersion.equals(versionName)) {
            // 最新バージョン
            checkRegistration();
        } else {
            // An action flag that matches none of the three cases makes no further call.
            switch (item.getActionFlag()) {
                case ApiUtil.VERSION_CHECK_ACTION_FLAG_NOTHING:
                    checkRegistration();
                    break;
                case ApiUtil.VERSION_CHECK_ACTION_FLAG_MESSAGE:
                    // Google Playへ誘導
                    if (StringUtils.isEmpty(item.getMessage())) {
                        // A blank server message is replaced with the bundled text before it goes
                        // into the dialog arguments.
                        item.setMessage(getString(R.string.dialog_update_info_message));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("titleId", R.string.dialog_update_info_title);
                    bundle.putString("message", item.getMessage());
                    bundle.putInt("positiveId", R.string.dialog_update_info_positive_btn);
                    bundle.putInt("negativeId", R.string.dialog_update_info_negative_btn);
                    // The dialog cannot be dismissed, so the flow continues only through the
                    // positive or negative handler below, both keyed on the update_info tag.
                    bundle.putBoolean("cancelable", false);
                    showDialog("update_info", bundle);
                    break;
                case ApiUtil.VERSION_CHECK_ACTION_FLAG_STORE:
                    // Google Playへ飛ばす
                    goToGooglePlay();
                    break;
            }
        }
    }

    private void checkRegistration() {

        // 本人認証の流れ
        // 認証アプリへ接続

        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        // With no stored login ID, registration opens after a one-second delay; otherwise the
        // stored ID and the decrypted password are passed with CALL_TYPE_START_UP.
        if (StringUtils.isEmpty(preferences.getString("login_id", ""))) {
            // ログインＩＤ登録がない場合
            new Handler().postDelayed(new AuthAppActivity.SplashHandler(new Intent(getApplicationContext(), RegistrationActivity.class)), 1000);
        } else {
            callAuthApp(
                    preferences.getString("login_id", ""),
                    AppUtil.getDecrypt(getApplication(), preferences.getString("password", "")),
                    CALL_TYPE_START_UP
            );
        }
    }

    @Override
    public void OnClickDialogPositiveBtn(View view) {

        // The tag is handled first and the base class runs afterwards. goToGooglePlay has already
        // called finish by then.
        switch (mDialogTag) {
            case "network_error":
                retryApi(view);
                break;
            case "update_info":
                goToGooglePlay();
                break;
        }

        super.OnClickDialogPositiveBtn(view);
    }

    private void retryApi(View view) {
        // The API name comes from a tag stored on the button under tag_dialog_positive_btn. Only
        // getNewVersion is retried, and any other name is ignored.
        String apiName = (String) view.getTag(R.string.tag_dialog_positive_btn);
        if ("getNewVersion".equals(apiName)) {
            // バージョンチェック
            getVersionCheckData();
        }
    }

    @Override
    public void OnClickDialogNegativeBtn(View view) {

        // Declining the update continues startup the same way as an up-to-date version does.
        if ("update_info".equals(mDialogTag)) {
            checkRegistration();
        }

        super.OnClickDialogNegativeBtn(view);
    }

    private void goToGooglePlay() {

        Uri uri = Uri.parse(mMarketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // finish follows startActivity, so leaving the store does not return to this splash
        // screen.
        startActivity(intent);

        //現在のActivityは終わり
        finish();
    }
}
