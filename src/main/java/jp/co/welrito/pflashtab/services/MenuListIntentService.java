/*
 * Fetches the option menu from the API and caches the whole reply as JSON under "menu_list" in the
 * "pref" preferences. The cache is replaced only by an HTTP 200 reply with a non-null body and a
 * non-empty menu, so failures and empty replies keep the previous menu. The request is enqueued,
 * and the preference write happens later in the callback.
 */
package jp.co.welrito.pflashtab.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import jp.co.welrito.pflashtab.utils.Items.MenuItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuListIntentService extends IntentService {

    public MenuListIntentService() {
        super("MenuListIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ApiInterface apiService = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        Call<MenuItem> call = apiService.getMenuList("getOptionMenu");
        call.enqueue(new Callback<MenuItem>() {
            @Override
            public void onResponse(Call<MenuItem> call, Response<MenuItem> response) {
                MenuItem res = response.body();
                // The status is checked before the body is used; a non-200 reply usually has a
                // null body anyway.
                if (response.code() != 200) {
                    return;
                }

                if(res == null) {
                    return;
                }

                // Skipping an empty list prevents a stored menu from being wiped by an empty
                // reply.
                if (res.getMenu().size() == 0) {
                    return;
                }

                // The MenuItem wrapper is serialized, not just its list, so readers must parse
                // "menu_list" as a MenuItem.
                String strJson = (new Gson()).toJson(res);
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("menu_list", strJson);
                editor.apply();
            }

            @Override
            public void onFailure(Call<MenuItem> call, Throwable t) {

            }
        });

    }
}
