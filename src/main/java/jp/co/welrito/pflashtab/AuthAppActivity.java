/*
 * Sends a login ID and password to the trade server's login inquiry and routes the outcome by call
 * type. callAuthAppByUser reads both input fields and passes them to callAuthApp. callAuthApp
 * enqueues the request, and its callback chooses serverError, networkError, loginError, or
 * loginSuccess followed by callMain. For the start-up call type, a failed request goes to
 * checkLastAuthTime, which opens either registration or the main screen after one second, based on
 * the stored last access time. State is shared through the "pref" preferences, which
 * setLoginDefault reads and loginSuccess writes.
 */
package jp.co.welrito.pflashtab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.Items.AuthInquireItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.TradeApiUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login and start-up authentication screen. callType decides how each outcome is reported:
 * CALL_TYPE_REGISTRATION and CALL_TYPE_LOGIN show messages on this screen, while
 * CALL_TYPE_START_UP falls back to the last-access age check or closes the screen.
 */
public class AuthAppActivity extends BaseActivity {
    /** 遷移先画面起動時のリクエストコード */
    private static final int REQUEST_CODE = 1;

    /** 新規契約判定結果返却 */
    public static final int CALL_TYPE_REGISTRATION = 1;
    /** App立ち上げ時の認証処理 */
    public static final int CALL_TYPE_START_UP = 2;
    /** ユーザーによるログイン処理 */
    public static final int CALL_TYPE_LOGIN = 3;

    /**
     * ログイン時のチェックボックス初期化処理
     *
     * @param prefs
     * @param parent
     */
    public void setLoginDefault(SharedPreferences prefs, View parent) {
        // Missing keys default to false and an empty string, so an ID is filled in only when
        // saving was switched on at an earlier successful login.
        if (prefs.getBoolean("save_login_id", false)) {
            ((CheckBox) parent.findViewById(R.id.login_id_save)).setChecked(true);
            ((EditText) parent.findViewById(R.id.login_id)).setText(prefs.getString("login_id", ""));
        }
        if (prefs.getBoolean("save_password", false)) {
            ((CheckBox) parent.findViewById(R.id.password_save)).setChecked(true);
            // The stored value goes through AppUtil.getDecrypt before it is placed in the password
            // field.
            String realPassword = AppUtil.getDecrypt(getApplication(), prefs.getString("password", ""));
            ((EditText) parent.findViewById(R.id.password)).setText(realPassword);
        }
    }

    /**
     * キーボードを閉じて認証処理を呼び出す処理
     *
     * @param callType
     */
    protected void callAuthAppByUser(int callType) {
        // The button is disabled so a second tap cannot start another request; both callback paths
        // in callAuthApp enable it again.
        View focus = findViewById(R.id.login_btn);
        focus.setFocusable(true);
        focus.setEnabled(false);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The button's window token is used to hide the keyboard, so no focused text field is
        // needed.
        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The field text is passed as typed, with no trimming or empty check, so empty strings
        // still go to the server.
        callAuthApp(((EditText) findViewById(R.id.login_id)).getText().toString(),
                ((EditText) findViewById(R.id.password)).getText().toString(), callType);
    }

    /**
     * アプリ認証処理
     *
     * @param password
     * @param callType
     */
    protected void callAuthApp(String loginId, String password, int callType) {
        final View progress = findViewById(R.id.progress);
        // Layouts without a progress view skip the spinner and the error reset; whenever the
        // progress view exists, the error TextView is assumed to exist too.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.error)).setText("");
        }

        ApiInterface apiInterface = ApiClient.getTradeClient(getApplicationContext()).create(ApiInterface.class);
        // The device identifier from AppUtil.getUniqueId is sent along with the credentials.
        Call<AuthInquireItem> call = apiInterface.loginInquire(loginId, password, AppUtil.getUniqueId(getApplicationContext()),
                                   "1", false);

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so views are changed directly.
        call.enqueue(new Callback<AuthInquireItem>() {
            @Override
            public void onResponse(Call<AuthInquireItem> call, Response<AuthInquireItem> resp) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // The button is looked up again on each path because some layouts using this class
                // may not contain it.
                if (findViewById(R.id.login_btn) != null) {
                    findViewById(R.id.login_btn).setEnabled(true);
                }
                // Only status 500 counts as a server error; Retrofit gives a null body for other
                // non-success codes, so those are reported as network errors.
                if (resp.code() == 500) {
                    serverError(callType);
                }
                else if (resp.body() == null) {
                    networkError(callType);
                }
                else {
                    AuthInquireItem item = resp.body();
                    // A parsed body with status false means the server rejected the credentials,
                    // and its message is shown.
                    if (!item.isStatus()) {
                        loginError(callType, item);
                    }
                    else {
                        // ログイン保存
                        loginSuccess(callType, loginId, password, item);
                        // loginSuccess queues the preference writes with apply first, so the main
                        // screen reads the updated values from memory.
                        callMain();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthInquireItem> call, Throwable e) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                if (findViewById(R.id.login_btn) != null) {
                    findViewById(R.id.login_btn).setEnabled(true);
                }
                // Failures without any HTTP response, such as connection or parse errors, take the
                // same path as a null body.
                networkError(callType);
            }
        });
    }

    /**
     * エラー処理
     *
     * @param callType
     */
    private void serverError(int callType) {
        // Any other callType does nothing.
        switch (callType) {
            case CALL_TYPE_REGISTRATION:
            case CALL_TYPE_LOGIN:
                Toast.makeText(getApplicationContext(), getString(R.string.toast_server_error), Toast.LENGTH_SHORT).show();
                break;
            case CALL_TYPE_START_UP:
                checkLastAuthTime();
                break;
        }
    }

    /**
     * ネットワークエラー
     *
     * @param callType
     */
    private void networkError(int callType) {
        switch (callType) {
            case CALL_TYPE_REGISTRATION:
            case CALL_TYPE_LOGIN:
                Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
                break;
            case CALL_TYPE_START_UP:
                checkLastAuthTime();
                break;
        }
    }

    /**
     * ログイン失敗エラー
     *
     * @param callType
     * @param item
     */
    private void loginError(int callType, AuthInquireItem item) {
        // Registration and login show the message inline, next to the form.
        switch (callType) {
            case CALL_TYPE_REGISTRATION:
            case CALL_TYPE_LOGIN:
                ((TextView) findViewById(R.id.error)).setText(item.getMessage());
                break;
            case CALL_TYPE_START_UP:
                Toast.makeText(getApplicationContext(), item.getMessage(), Toast.LENGTH_SHORT).show();
                // The start-up path has no form to retry on, so it shows a toast and closes the
                // screen.
                finish();
                break;
        }
    }

    /**
     * ログイン成功時処理
     *
     * @param callType
     * @param password
     */
    private void loginSuccess(int callType, String loginId, String password, AuthInquireItem item) {
        // All writes are collected in one editor and applied once at the end, including those made
        // by TradeApiUtil.saveLoginData.
        SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        switch (callType) {
            case CALL_TYPE_REGISTRATION:
                // Registration and start-up clear the session ID before saving; login keeps the
                // one the server returned.
                item.setSessionID("");
                // チェックボックスの状態保存へ続く
            case CALL_TYPE_LOGIN:
                // Both these cases read both checkboxes, so the login layout must be shown for them.
                boolean loginIdSave = ((CheckBox) findViewById(R.id.login_id_save)).isChecked();
                boolean passwordSave = ((CheckBox) findViewById(R.id.password_save)).isChecked();
                editor.putBoolean("save_login_id", loginIdSave);
                editor.putBoolean("save_password", passwordSave);
                // This flag is set only for registration and login, never for start-up.
                editor.putBoolean("auth_my_shohin_entry", true);
                break;
            case CALL_TYPE_START_UP:
                item.setSessionID("");
                break;
        }

        editor.putBoolean("midoi_kiyaku", item.isExistsMidoiKiyaku());
        // The current time is stored as text in the info_date_format pattern, not as milliseconds.
        editor.putString("midoi_kiyaku_time", AppUtil.getViewDate(new Date(), getString(R.string.info_date_format)));
        // saveLoginData receives this editor before apply, so its values are committed together
        // with the ones above.
        TradeApiUtil.saveLoginData(getApplicationContext(), editor, loginId, password, item);
        editor.apply();
    }

    /**
     * 前回認証からの経過日数判定処理
     */
    private void checkLastAuthTime() {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        Calendar now = Calendar.getInstance();
        Calendar lastAuth = Calendar.getInstance();
        // With no stored time, the default 0 puts lastAuth seven days after the epoch, which is
        // always in the past, so registration is opened.
        lastAuth.setTimeInMillis(prefs.getLong("last_access_time", 0));
        lastAuth.add(Calendar.DATE, 7);

        Handler handler = new Handler();
        // Example: last access at noon on day 1 gives a limit of noon on day 8. At 13:00 on day 8,
        // registration opens. At exactly noon the check is not strictly greater, so the main
        // screen opens.
        if (now.getTimeInMillis() > lastAuth.getTimeInMillis()) {
            handler.postDelayed(new SplashHandler(new Intent(getApplicationContext(), RegistrationActivity.class)), 1000);
        }
        else {
            handler.postDelayed(new SplashHandler(new Intent(getApplicationContext(), MainActivity.class)), 1000);
        }
    }

    /**
     * ログイン成功時のメイン画面表示処理
     */
    public void callMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Clearing the task stops the back key from returning to this login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * ログイン時のクリックイベント処理
     * (OnClickCallAuth)
     */
    public void OnClickCallAuth(View view) {
        callAuthAppByUser(CALL_TYPE_LOGIN);
    }

    /**
     * SplashHandlerクラス
     * スプラッシュ画面出力用
     */
    public class SplashHandler implements Runnable {
        /**
         * Holds the screen chosen by checkLastAuthTime until the delayed run.
         */
        private Intent mIntent;

        SplashHandler (Intent intent) {
            this.mIntent = intent;
        }

        @Override
        public void run() {
            // If the screen is already finishing, for example after the back key, nothing is
            // launched.
            if (!isFinishing()) {
                //遷移先画面の起動
                startActivityForResult(mIntent, REQUEST_CODE);
                finish();
            }
        }
    }
}
