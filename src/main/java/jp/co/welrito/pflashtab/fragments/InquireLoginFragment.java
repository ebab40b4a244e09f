/*
 * Shows the inquiry login screen with stored defaults and a block of information entries.
 * onViewCreated logs the screen and asks the activity to prefill the login fields from the private
 * "pref" preferences. It stores the frame and function IDs on the login button as tags. It then
 * fetches information with the GetOshirase screen ID and writes it, formatted and joined, into one
 * text field, or shows a toast on error.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.Items.InfoItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InquireLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inquire_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        // ログ送信
        Intent intent = new Intent(activity, LogIntentService.class);
        intent.putExtra(
                "screen_name", getString(R.string.activity_title_inquire_login));
        activity.startService(intent);

        // ログインのデフォルト値を設定
        SharedPreferences pref =
                activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The activity fills the login inputs from these preferences; this needs the inflated
        // view, so it runs here rather than in onCreateView.
        activity.setLoginDefault(pref, getView());

        // フレーム / フラグメントID値を「ログインボタン」に設定
        view.findViewById(R.id.login_btn).setTag(R.string.tag_frame_id, mFrameId);
        // No click listener is set in this fragment; instead, the button carries the target frame
        // and function IDs as tags keyed by string resource IDs.
        view.findViewById(R.id.login_btn).setTag(R.string.tag_fragment_id, mFuncId);

        // インフォメーション情報取得
        ApiInterface api = ApiClient.getClient(activity).create(ApiInterface.class);
        Call<InfoItem> call = api.getInfo("GetOshirase");
        call.enqueue(
                new Callback<InfoItem>() {

                    @Override
                    public void onResponse(Call<InfoItem> call, Response<InfoItem> response) {
                        // Checked before the status, so no toast is attempted once the fragment is
                        // detached.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity == null) {
                            return;
                        }

                        // Only a 200 status with a body is displayed; anything else shows the
                        // server error toast and leaves the field as the layout had it.
                        if (response.code() == 200 && response.body() != null) {
                            View view = getView();
                            if (view == null) {
                                return;
                            }

                            // インフォメーション情報を表示
                            ArrayList<InfoItem.Data> items = response.body().getData();

                            // インフォが存在しない
                            if (response.body().getResultCode() == ApiUtil.API_RESULT_OK && items.size() == 0) {
                                String infoItem = getString(R.string.info_nothing_message);
                                ((TextView) view.findViewById(R.id.info_detail)).setText(infoItem);
                            } else {
                                StringBuilder builder = new StringBuilder();
                                // Each entry passes its getTitle, getNitiji and getDetail values,
                                // in that order, through info_format. The results are appended
                                // with no added separator, so two entries give two formatted
                                // blocks back to back.
                                for (InfoItem.Data entry : items) {
                                    String info =
                                            String.format(
                                                    getString(R.string.info_format),
                                                    entry.getTitle(),
                                                    entry.getNitiji(),
                                                    entry.getDetail());
                                    builder.append(info);
                                }

                                String infoAll = builder.toString();

                                ((TextView) view.findViewById(R.id.info_detail)).setText(infoAll);
                            }

                        } else {
                            // トーストでエラーメッセージを表示
                            String msg = getString(R.string.toast_server_error);
                            showToast(mainActivity, msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<InfoItem> call, Throwable t) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity == null) {
                            return;
                        }

                        // エラーメッセージ
                        String msg = getString(R.string.toast_network_error);
                        // A network failure only shows a toast; the information field keeps its
                        // previous text.
                        showToast(activity, msg);
                    }
                });
    }
}
