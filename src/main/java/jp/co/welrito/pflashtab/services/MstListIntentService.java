/*
 * Refreshes the product master list cached as a JSON array under "mst_list" while keeping the
 * order already stored there. On an HTTP 200 reply with data, server items whose tag names match
 * stored entries come first, in the stored order, followed by the remaining server items in server
 * order. Stored entries that the server no longer returns are dropped. Non-200, null or empty
 * replies leave the cache untouched.
 */
package jp.co.welrito.pflashtab.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashtab.utils.Items.MstShouhinItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MstListIntentService extends IntentService {
    public MstListIntentService() {
        super("MstListIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiInterface apiService = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);

        Call<MstShouhinItem> call = apiService.getMstList("getMstList");

        call.enqueue(new Callback<MstShouhinItem>() {
            @Override
            public void onResponse(Call<MstShouhinItem> call, Response<MstShouhinItem> response) {
                MstShouhinItem res = response.body();
                if (response.code() != 200) {
                    return;
                }

                if(res == null) {
                    return;
                }

                if (res.getData().size() == 0) {
                    return;
                }

                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                // This list belongs to the response object and is modified in place by the merge
                // below.
                ArrayList<MstShouhinItem.Data> data = res.getData();

                ArrayList<MstShouhinItem.Data> mergeData = new ArrayList<>();
                String mstListStr = pref.getString("mst_list", "");
                // With no cached list, the server order is stored as it is.
                if(StringUtils.isEmpty(mstListStr)) {
                    mergeData.addAll(data);
                } else {
                    // The TypeToken keeps the generic element type, so Gson builds Data objects
                    // rather than maps.
                    Type listType = new TypeToken<ArrayList<MstShouhinItem.Data>>(){}.getType();
                    Gson gson = new GsonBuilder().create();
                    ArrayList<MstShouhinItem.Data> selectedList = gson.fromJson(mstListStr, listType);
                    
                    // Example: stored [B, A] and server [A, B, C] give [B, A] from this loop, then
                    // C is appended, which stores [B, A, C].
                    for (int i = 0; i < selectedList.size(); i++) {
                        for (int j = 0; j < data.size(); j++) {
                            if (data.get(j).getTagname().equals(selectedList.get(i).getTagname())) {
                                mergeData.add(data.get(j));
                                // Removing the matched item keeps it from being appended a second
                                // time; the break is needed because the list just changed under j.
                                // If the server sends a tag name twice, only the first copy is
                                // moved per stored entry.
                                data.remove(data.get(j));
                                break;
                            }
                        }
                    }
                    // Whatever is still unmatched is new from the server and goes after the stored
                    // order.
                    mergeData.addAll(data);
                }

                // Unlike the menu cache, only the Data list is stored, not the wrapper object.
                String strJson = (new Gson()).toJson(mergeData);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("mst_list", strJson);
                editor.apply();
            }

            @Override
            public void onFailure(Call<MstShouhinItem> call, Throwable t) {

            }
        });

    }
}
