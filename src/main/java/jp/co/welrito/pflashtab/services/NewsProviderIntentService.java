/*
 * Fetches the news provider list at most once per calendar day. Today's date, formatted as
 * yyyy/MM/dd, is compared with the stamp in "news_provider_save", and the request is skipped when
 * they are equal. An HTTP 200 reply with data stores the list as JSON under "news_provider_list"
 * and writes a new stamp, while failures and empty replies leave the stamp unchanged, so the next
 * start tries again.
 */
package jp.co.welrito.pflashtab.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.welrito.pflashtab.utils.Items.NewsProviderItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsProviderIntentService extends IntentService {

    public NewsProviderIntentService() {
        super("NewsProvierIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        String savedDate = pref.getString("news_provider_save", "");
        // The formatted string is only compared for equality, so any stable pattern works; the
        // device's default time zone decides when the day changes.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        Date date = new Date();
        String currentDate = sdf.format(date);
        // A second start on the same day returns here without any network call.
        if (currentDate.equals(savedDate)) {
            return;
        }
        ApiInterface apiService = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<NewsProviderItem> call = apiService.getNewsProviderList("getNewsProviderList");
        call.enqueue(new Callback<NewsProviderItem>() {
            @Override
            public void onResponse(@NonNull Call<NewsProviderItem> call, @NonNull Response<NewsProviderItem> response) {
                NewsProviderItem res = response.body();
                if (response.code() != 200) {
                    return;
                }

                if(res == null) {
                    return;
                }

                if (res.getData().size() == 0) {
                    return;
                }

                // Only the Data list is serialized, not the whole reply.
                ArrayList<NewsProviderItem.Data> data = res.getData();

                String strJson = (new Gson()).toJson(data);
                SharedPreferences.Editor editor = pref.edit();
                // The stamp uses the time of the reply, not of the request, so a request that
                // crosses midnight is stamped with the later day.
                editor.putString("news_provider_save", sdf.format(new Date()));
                editor.putString("news_provider_list", strJson);
                editor.apply();
            }

            @Override
            public void onFailure(@NonNull Call<NewsProviderItem> call, @NonNull Throwable t) {

            }
        });

    }
}
