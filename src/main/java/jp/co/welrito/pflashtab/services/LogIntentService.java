/*
 * Sends one screen-name log per intent by enqueuing an asynchronous sendLog call with the action
 * "log". Both the reply and any failure are ignored, so the caller never learns whether the log
 * arrived.
 */
package jp.co.welrito.pflashtab.services;

import android.app.IntentService;
import android.content.Intent;

import jp.co.welrito.pflashtab.utils.Items.VersionCheckItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogIntentService extends IntentService {

    public LogIntentService() {
        super("LogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent sends an empty string, while an intent without the extra sends null.
        String screenName = intent == null ? "" : intent.getStringExtra("screen_name");

        ApiInterface apiService = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<VersionCheckItem> call = apiService.sendLog("log", screenName);
        // enqueue returns at once, so onHandleIntent ends before the reply arrives.
        call.enqueue(new Callback<VersionCheckItem>() {
            @Override
            public void onResponse(Call<VersionCheckItem> call, Response<VersionCheckItem> response) {
            }

            @Override
            public void onFailure(Call<VersionCheckItem> call, Throwable t) {
            }
        });
    }
}
