/*
 * Shows a news list and the detail of one chosen item, in a compact or a full layout. onCreate
 * reads the full-mode flag, and onViewCreated reads the provider or a passed item, logs the screen
 * and builds provider buttons from a JSON list cached in shared preferences. It then requests the
 * list over Retrofit. When the list arrives, its adapter is set and the detail is fetched for the
 * passed item, or for the first row if none was passed. Tapping a row replaces mItem and fetches
 * the detail again. mItem is state shared by the list callback, row taps and the detail callbacks,
 * which drop any answer whose item is no longer current.
 */
package jp.co.welrito.pflashtab.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.adapters.NewsListAdapter;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.services.NewsProviderIntentService;
import jp.co.welrito.pflashtab.utils.Items.NewsDetailItem;
import jp.co.welrito.pflashtab.utils.Items.NewsListItem;
import jp.co.welrito.pflashtab.utils.Items.NewsProviderItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsFragment extends BaseFragment {

    /**
     * Argument keys. ARGS_ITEM holds a parcelable NewsListItem.Data and is only read when
     * ARGS_PROVIDER is empty or absent.
     */
    public final static String ARGS_ITEM = "item";
    public final static String ARGS_PROVIDER = "provider";

    /**
     * Set in onCreate, so it is known before onCreateView picks the layout.
     */
    private boolean mFullMode = false;
    /**
     * Sent as the provider parameter of the GetNews request; it stays empty unless the arguments
     * supply a value.
     */
    private String mProvider = "";
    /**
     * The item whose detail is shown or being fetched. It comes from the arguments, from the first
     * list row, or from a tap.
     */
    private NewsListItem.Data mItem;

    /**
     * リストタップ時
     */
    private AdapterView.OnItemClickListener mListViewListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // A tap can arrive after the view is destroyed; there is no list to read then.
            if (getView() == null) {
                return;
            }

            ListView listView = getView().findViewById(android.R.id.list);
            // The cast holds because this listener is only attached in getNewsList, right after a
            // NewsListAdapter is set.
            NewsListAdapter adapter = (NewsListAdapter) listView.getAdapter();
            mItem = adapter.getItem(position);
            getNewsDetail();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing flag or missing arguments keep the compact layout.
            if (args.getBoolean(ARGS_FULL_MODE, false)) {
                mFullMode = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layout = R.layout.fragment_news;
        if (mFullMode) {
            layout = R.layout.fragment_news_full;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        Bundle args = getArguments();
        if (args != null) {
            // Example: with provider "x", mItem is not read from the arguments and stays null on
            // first creation, so the list response falls back to its first row.
            mProvider = args.getString(ARGS_PROVIDER, "");
            if (mProvider.equals("")) {
                mItem = args.getParcelable(ARGS_ITEM);
            }
        }

        /* ログ */
        Intent intent = new Intent(activity, LogIntentService.class);
        intent.putExtra("screen_name", getString(R.string.activity_title_news));
        activity.startService(intent);

        // Provider buttons are built before the list request; both use the activity checked above.
        setProvider(activity, view);
        getNewsList(activity);
    }

    /**
     * プロバイダ選択ボタンをセット
     * @param activity
     * @param view
     */
    private void setProvider(final AppCompatActivity activity, View view)
    {
        SharedPreferences sp = activity.getSharedPreferences("pref", Activity.MODE_PRIVATE);
        LinearLayout providerHolder = view.findViewById(R.id.provider_holder);
        String jsonStr = sp.getString("news_provider_list", "");

        // With no cached list, or a layout without the holder, NewsProviderIntentService is
        // started and no buttons are added. Buttons are only built here, so none appear until a
        // later onViewCreated finds the list.
        if (StringUtils.isEmpty(jsonStr)
            || providerHolder == null) {
            Intent intent = new Intent(activity, NewsProviderIntentService.class);
            activity.startService(intent);
            return;
        }

        Type type = new TypeToken<ArrayList<NewsProviderItem.Data>>(){}.getType();
        // Gson turns the cached JSON array into provider entries.
        ArrayList<NewsProviderItem.Data> list = new GsonBuilder().create().fromJson(jsonStr, type);

        Button button;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // One params object with weight 1.0 is shared by every button, so all of them get the same
        // weight.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        for (NewsProviderItem.Data item : list) {
            // Inflating with a null parent drops the root layout params from the XML, which is why
            // they are set explicitly on the next line.
            button = (Button) inflater.inflate(R.layout.contents_news_provider_btn, null);
            button.setLayoutParams(param);
            button.setText(item.getProviderName());
            // The provider key is stored under the R.string.tag_news_provider tag key, so it can
            // be read back from the button.
            button.setTag(R.string.tag_news_provider, item.getProviderKey());

            providerHolder.addView(button);
        }
    }

    /**
     * ニュース一覧取得
     * @param activity AppCompatActivity
     */
    private void getNewsList(final AppCompatActivity activity)
    {
        final ApiInterface api = ApiClient.getClient(activity).create(ApiInterface.class);
        Call<NewsListItem> call = api.getNewsList("GetNews", mProvider);
        call.enqueue(new Callback<NewsListItem>() {
            @Override
            public void onResponse(Call<NewsListItem> call, Response<NewsListItem> response) {
                // The callback may run after the fragment is detached, so the activity is fetched
                // again rather than taken from the call site.
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity == null) {
                    return;
                }

                // A non-200 code or an empty body falls to the server-error toast below.
                if (response.code() == 200 && response.body() != null) {

                    if (getView() == null) {
                        return;
                    }

                    NewsListAdapter newsListAdapter = new NewsListAdapter(activity, response.body().getData());
                    ListView listView = getView().findViewById(android.R.id.list);
                    listView.setAdapter(newsListAdapter);
                    listView.setOnItemClickListener(mListViewListener);

                    // 表示対象のデータなし
                    if (listView.getAdapter().getCount() == 0) {
                        return;
                    }

                    // 起動時
                    NewsListItem.Data firstItem = newsListAdapter.getItem(0);
                    if (firstItem == null) {
                        return;
                    }

                    // A passed item wins over the first row. Example: with argument item X and
                    // list [A, B], the detail shown is for X, even if X is not in the list.
                    if (mItem == null) {
                        mItem = firstItem;
                    }

                    getNewsDetail();
                }
                else {
                    showToast(activity, getString(R.string.toast_server_error));
                }
            }

            @Override
            public void onFailure(Call<NewsListItem> call, Throwable t) {
                // Transport failures get the network-error toast, not the server-error one.
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity == null) {
                    return;
                }

                showToast(activity, getString(R.string.toast_network_error));
            }
        });
    }

    /**
     * ニュース詳細取得
     */
    private void getNewsDetail()
    {
        // Callers set mItem before calling, and the code below dereferences it without a check.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        /* ログ */
        String screenName = getString(R.string.log_title_news_detail)
                + " uID:" + mItem.getUid()
                + "-dday:" + mItem.getDday()
                + "-keys:" + mItem.getKeys();
        // The logged screen name joins the detail title with the item's uid, dday and keys.
        Intent intent = new Intent(activity, LogIntentService.class);
        intent.putExtra("screen_name", screenName);
        activity.startService(intent);


        // An answer for an item that is no longer the selected one is dropped.
        final NewsListItem.Data item = mItem;
        // item is a snapshot of mItem at request time, checked again when the answer arrives.
        ApiInterface api = ApiClient.getClient(activity).create(ApiInterface.class);
        Call<NewsDetailItem> call = api.getNewsDetail("GetNewsDetail", mItem.getUid(), mItem.getDday(), mItem.getKeys());
        call.enqueue(new Callback<NewsDetailItem>() {
            @Override
            public void onResponse(Call<NewsDetailItem> call, Response<NewsDetailItem> response) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                View view = getView();
                // This is a reference comparison. Example: tap A, then B; if A's answer lands
                // after mItem became B, it is ignored and only B's answer fills the view.
                if (activity != null && view != null && item == mItem) {
                    if (response.code() == 200 && response.body() != null) {
                        TextView detailView = view.findViewById(R.id.detail);
                        // Scrolls back to the top so new text does not open at the previous item's
                        // scroll position.
                        detailView.scrollTo(0, 0);
                        // Makes links in the HTML body clickable.
                        detailView.setMovementMethod(LinkMovementMethod.getInstance());
                        // The headline and the body are joined with two HTML line breaks and
                        // rendered as one HTML string.
                        detailView.setText(Html.fromHtml(mItem.getHeadline() + "<br /><br />" + response.body().getData()));

                        View zoomBtn = view.findViewById(R.id.zoom_btn);
                        if (zoomBtn != null) {
                            // The zoom button may be absent from the current layout; when present,
                            // it carries the shown item as a tag.
                            zoomBtn.setTag(R.string.tag_news_item, mItem);
                        }
                    } else {
                        // Clearing the text keeps an earlier item's detail from staying under a
                        // failed request.
                        showToast(activity, getString(R.string.toast_server_error));
                        TextView detailView = view.findViewById(R.id.detail);
                        detailView.setText("");
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsDetailItem> call, Throwable t) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                View view = getView();
                if (activity != null && view != null && item == mItem) {
                    // A failed detail call shows the server-error toast, unlike the list call,
                    // which shows the network-error one.
                    showToast(activity, getString(R.string.toast_server_error));
                    TextView detailView = view.findViewById(R.id.detail);
                    detailView.setText("");
                }
            }
        });
    }
}
