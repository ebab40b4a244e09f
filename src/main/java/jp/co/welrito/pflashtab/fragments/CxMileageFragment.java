/*
 * Loads the member's C/X mileage data after the view is created and shows it either as a read-only
 * status view or as an exchange request form, depending on the fragment ID. onCreateView picks the
 * layout. onViewCreated logs the screen, hides the content and enqueues getCxMileageInfo. Its
 * callback stores the body in mItem and passes it to setInfoView or setRequestView, and both first
 * fill the shared fields through setBaseInfo. The send button is wired only after an OK load, and
 * its listener combines mItem with the spinner positions to build sendCxMileageRequest. A failed
 * load shows a toast and moves the frame to the info view or the menu through changeFragment.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.Items.CxMileageInfoItem;
import jp.co.welrito.pflashtab.utils.Items.ResultCodeItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the C/X mileage screen in one of two modes chosen by fragment ID. FRAGMENT_CX_MILEAGE is
 * the info view with an exchange button, and FRAGMENT_CX_MILEAGE_REQUEST is the request form. Both
 * modes load the same data through getCxMileageInfo. They differ in layout, API screen ID and
 * which fields get bound.
 */
public class CxMileageFragment extends BaseFragment {

    /**
     * Holds the response of the last info load. It is assigned before its result code is checked,
     * so on an error code it still holds the error body. It is null until the first response, but
     * the send listener that reads it is attached only after an OK load, inside setRequestView.
     */
    private CxMileageInfoItem mItem;

    /// ---------- Listeners ---------

    // 「戻る」ボタンのリスナー
    private View.OnClickListener mBackBtnListener =
            v -> {
                // A click can arrive after the fragment has left its activity; getActivity() then
                // returns null and the click is ignored.
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }

                // Back from the info view goes to the menu. Back from any other mode, including
                // the request form, returns to the info view.
                if (mFragmentId == MainActivity.FRAGMENT_CX_MILEAGE) {
                    activity.changeFragment(mFrameId, MainActivity.FRAGMENT_MENU);
                } else {
                    activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CX_MILEAGE);
                }
            };

    // 「賞品交換申請」ボタンのリスナー
    private View.OnClickListener mRequestListener =
            v -> {
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }

                // Passes an empty bundle. The request form fetches its own data in its
                // onViewCreated rather than taking mItem from this view.
                Bundle args = new Bundle();
                // Opens the request form in the same frame.
                activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CX_MILEAGE_REQUEST, args);
            };

    // 「送信」ボタンのリスナー
    private View.OnClickListener mSendRequestListener =
            new View.OnClickListener() {

                // Validates the form and posts the exchange request from the goods spinner, the
                // count field and the method spinner. The server reply decides whether the form
                // stays open or the info view returns.
                @Override
                public void onClick(View v) {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity == null || getView() == null) {
                        return;
                    }

                    // スピナーの取得
                    Spinner spinnerGoods = getView().findViewById(R.id.goods);

                    // グッズID
                    int idGoods = 0;
                    // For the gold course the goods list can be null or empty; the goods ID then
                    // stays 0 and the spinner is not read. Otherwise the spinner position indexes
                    // getGoods() directly, which holds because setRequestView built the adapter
                    // from that list in the same order.
                    if (mItem.getGoods() != null && mItem.getGoods().size() > 0) {
                        CxMileageInfoItem.SelectItem item =
                                mItem.getGoods().get(spinnerGoods.getSelectedItemPosition());
                        idGoods = item.getId();
                    }

                    // 口数
                    String num = ((TextView) getView().findViewById(R.id.num)).getText().toString();
                    // Only an empty field or the exact text "0" is rejected; the toast is shown
                    // and nothing is sent. Any other text, for example "3", goes to the server as
                    // typed.
                    if (StringUtils.isEmpty(num) || num.equals("0")) {
                        showToast(activity, getString(R.string.form_error_require_num));
                        return;
                    }

                    // スピナーの取得
                    Spinner spinnerMethod = getView().findViewById(R.id.method);

                    // 引き渡し方法ID
                    CxMileageInfoItem.SelectItem item =
                            mItem.getMethod().get(spinnerMethod.getSelectedItemPosition());
                    // Same index rule as the goods spinner: position i of the method spinner is
                    // entry i of getMethod().
                    int idMethod = item.getId();

                    ApiInterface api = ApiClient.getClient(activity).create(ApiInterface.class);
                    // The count is sent as the raw string, while goods and method go as int IDs.
                    Call<ResultCodeItem> call =
                            api.sendCxMileageRequest("SendCxmileageRequest", idGoods, num, idMethod);
                    // Retrofit runs the call in the background and delivers both callbacks on the
                    // main thread, so they may touch views.
                    call.enqueue(
                            new Callback<ResultCodeItem>() {

                                @Override
                                public void onResponse(
                                        Call<ResultCodeItem> call, Response<ResultCodeItem> response) {
                                    // Activity and view are re-read at response time; if the
                                    // fragment was left while the call ran, the reply is dropped
                                    // without a toast.
                                    MainActivity activity = (MainActivity) getActivity();
                                    View view = getView();
                                    if (activity == null || view == null) {
                                        return;
                                    }

                                    String msg;
                                    // A mileage error shows the server's message and keeps the
                                    // user on the form so the entry can be changed. An OK code
                                    // shows the done toast and returns to the info view. Any other
                                    // code also returns there, but with the network error toast.
                                    if (response.code() == 200 && response.body() != null) {
                                        switch (response.body().getResultCode()) {
                                            case ApiUtil.API_RESULT_OK:
                                                msg = getString(R.string.toast_cx_mileage_request_done);
                                                break;
                                            case ApiUtil.API_RESULT_ERROR_MILEAGE:
                                                msg = response.body().getMessage();

                                                showToast(activity, msg);
                                                return;
                                            default:
                                                msg = getString(R.string.toast_network_error);
                                        }
                                    } else {
                                        // A non-200 status or empty body toasts and stays on the
                                        // form, unlike an unrecognised result code.
                                        msg = getString(R.string.toast_network_error);
                                        showToast(activity, msg);
                                        return;
                                    }

                                    // Reached only for OK and unrecognised result codes.
                                    showToast(activity, msg);

                                    // 状況表示画面に戻る
                                    activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CX_MILEAGE);
                                }

                                @Override
                                public void onFailure(Call<ResultCodeItem> call, Throwable t) {
                                    // On a transport failure there is only a toast; the form and
                                    // its inputs stay as they are.
                                    MainActivity activity = (MainActivity) getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    showToast(activity, getString(R.string.toast_network_error));
                                }
                            });
                }
            };

    /**
     * Reads the mode from the arguments directly: only FRAGMENT_CX_MILEAGE_REQUEST gets the form
     * layout, and any other ID gets the info layout. getArguments() must be set, or this throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 機能IDの取得
        int funcId = getArguments().getInt(BaseFragment.ARGS_FRAGMENT_ID, 0);

        // レイアウトの指定
        int layout =
                funcId == MainActivity.FRAGMENT_CX_MILEAGE_REQUEST
                        ? R.layout.fragment_cx_mileage_request
                        : R.layout.fragment_cx_mileage;

        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            // Without an activity nothing is logged or loaded, and no listeners are attached.
            return;
        }

        // ログ送信
        Intent intent = new Intent(activity, LogIntentService.class);
        // Both modes log the same screen name.
        intent.putExtra("screen_name", getString(R.string.activity_title_cx_mileage));
        activity.startService(intent);

        // APIのスクリーンIDの指定
        String screenId =
                mFragmentId == MainActivity.FRAGMENT_CX_MILEAGE
                        ? "GetCxmileageInquire"
                        : "GetCxmileageRequest";

        // 申請ボタン
        if (mFragmentId == MainActivity.FRAGMENT_CX_MILEAGE) {
            // Only the info layout's exchange button is wired. Any mode other than
            // FRAGMENT_CX_MILEAGE also takes the request screen ID chosen above.
            view.findViewById(R.id.exchange_btn).setOnClickListener(mRequestListener);
        }

        // コンテンツ非表示
        view.findViewById(R.id.main_holder).setVisibility(View.GONE);

        // 戻るボタンのリスナー設定
        view.findViewById(R.id.back_btn).setOnClickListener(mBackBtnListener);

        // マイレージ情報取得
        ApiInterface api = ApiClient.getClient(activity).create(ApiInterface.class);
        // The content holder was just hidden and is shown again only on an OK result, so a failed
        // load never displays empty fields. The screen ID is the only thing that differs between
        // the two modes' requests.
        Call<CxMileageInfoItem> call = api.getCxMileageInfo(screenId);
        call.enqueue(
                new Callback<CxMileageInfoItem>() {

                    @Override
                    public void onResponse(
                            Call<CxMileageInfoItem> call, Response<CxMileageInfoItem> response) {
                        // Same detach guard as the listeners; without it getString and
                        // changeFragment would run on a fragment with no activity.
                        MainActivity activity = (MainActivity) getActivity();
                        View view = getView();

                        if (activity == null || view == null) {
                            return;
                        }

                        String msg;
                        if (response.code() == 200 && response.body() != null) {
                            // アイテムの設定
                            mItem = response.body();

                            // mItem has already been replaced by this body, even when the result
                            // code is an error.
                            switch (response.body().getResultCode()) {
                                case ApiUtil.API_RESULT_OK:
                                    view.findViewById(R.id.main_holder).setVisibility(View.VISIBLE);

                                    // 申請専用画面
                                    if (mFragmentId == MainActivity.FRAGMENT_CX_MILEAGE_REQUEST) {
                                        // Both modes return here, so the menu navigation below
                                        // runs only for non-OK codes.
                                        setRequestView(mItem, view, activity);
                                        return;
                                    }

                                    // C/Xマイル情報を設定
                                    setInfoView(mItem, view);
                                    return;
                                case ApiUtil.API_RESULT_ERROR_MILEAGE:
                                    // エラー時はNameに値がセットされる
                                    msg = mItem.getName();

                                    showToast(activity, msg);
                                    break;
                                default:
                                    // An unrecognised result code is reported with the network
                                    // error text, not the server error text.
                                    msg = getString(R.string.toast_network_error);

                                    showToast(activity, msg);
                            }

                            // Any result code other than 1 leaves for the menu, in either mode.
                            activity.changeFragment(mFrameId, MainActivity.FRAGMENT_MENU);
                        } else {
                            // Non-200 or empty body uses the server error text, unlike an unknown
                            // result code inside a 200 reply.
                            msg = getString(R.string.toast_server_error);
                            showToast(activity, msg);

                            // On a non-200 status or empty body, the request form falls back to
                            // the info view and the info view falls back to the menu.
                            if (mFragmentId == MainActivity.FRAGMENT_CX_MILEAGE_REQUEST) {
                                activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CX_MILEAGE);
                            } else {
                                activity.changeFragment(mFrameId, MainActivity.FRAGMENT_MENU);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CxMileageInfoItem> call, Throwable t) {
                        // A network failure takes the same mode-dependent fallback as a non-200
                        // reply, but with the network error text.
                        MainActivity activity = (MainActivity) getActivity();
                        View view = getView();

                        if (activity == null || view == null) {
                            return;
                        }

                        // エラーメッセージ
                        String msg = getString(R.string.toast_network_error);
                        showToast(activity, msg);

                        if (mFragmentId == MainActivity.FRAGMENT_CX_MILEAGE_REQUEST) {
                            activity.changeFragment(mFrameId, MainActivity.FRAGMENT_CX_MILEAGE);
                        } else {
                            activity.changeFragment(mFrameId, MainActivity.FRAGMENT_MENU);
                        }
                    }
                });
    }

    /**
     * Fills the name, course, from/to and point fields and adds one inflated row per brand entry,
     * so both layouts must contain these IDs. getBrandPoint() must not be null, because the
     * for-each loop would throw. Rows are appended to brand_point without clearing it first.
     */
    private void setBaseInfo(CxMileageInfoItem item, View view) {
        // 名前
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());

        // コース名
        ((TextView) view.findViewById(R.id.course)).setText(item.getCourseName());

        // 期間
        ((TextView) view.findViewById(R.id.from_to)).setText(item.getFromTo());

        // 会員ポイント
        ((TextView) view.findViewById(R.id.point)).setText(item.getPoint());

        // 各ブランドのポイント
        LinearLayout brandPoint = view.findViewById(R.id.brand_point);
        for (CxMileageInfoItem.Item entry : item.getBrandPoint()) {
            // Each row is inflated with no parent, and addView is what attaches it. Two brand
            // entries give two label/value rows in brand_point, in list order.
            LinearLayout list_item =
                    (LinearLayout)
                            LayoutInflater.from(getActivity())
                                    .inflate(R.layout.list_item_cx_mileage, null, false);

            ((TextView) list_item.findViewById(R.id.label)).setText(entry.getName());
            ((TextView) list_item.findViewById(R.id.value)).setText(entry.getPoint());

            // viewを追加
            brandPoint.addView(list_item);
        }
    }

    /**
     * Info mode only. For the gold course, the first child of exchange_point must be a TextView,
     * and it receives the gold exchange HTML. For other courses all children are removed and
     * rebuilt from getSelectExchange(). The subtitle switches to match the branch, and the
     * attention HTML is set in either case.
     */
    private void setInfoView(CxMileageInfoItem item, View view) {
        setBaseInfo(item, view);

        // 選べる交換商品（コースIDが1のときはゴールド交換のテキストを表示）
        LinearLayout exchange = view.findViewById(R.id.exchange_point);
        // The same course constant drives setRequestView, so both modes branch the same way for
        // one response.
        if (item.getCourseId() == ApiUtil.CXMILEAGE_COURSE_GOLD) {
            // ゴールド交換のテキストを表示
            Spanned text = Html.fromHtml(item.getGoldExchange());

            // テキストを設定
            TextView label = (TextView) exchange.getChildAt(0);
            label.setText(text);

            // サブタイトル
            ((TextView) view.findViewById(R.id.subtitle_brand_point))
                    .setText(R.string.cx_mileage_subtitle_brand_point_gold);
        } else {
            // 選べる交換商品
            exchange.removeAllViews();
            // Uses the same row layout as the brand points; getSelectExchange() must not be null
            // here.
            for (CxMileageInfoItem.Item entry : item.getSelectExchange()) {
                LinearLayout list_item =
                        (LinearLayout)
                                LayoutInflater.from(getActivity())
                                        .inflate(R.layout.list_item_cx_mileage, null, false);

                ((TextView) list_item.findViewById(R.id.label)).setText(entry.getName());
                ((TextView) list_item.findViewById(R.id.value)).setText(entry.getPoint());

                // viewを追加
                exchange.addView(list_item);
            }

            // サブタイトル
            ((TextView) view.findViewById(R.id.subtitle_brand_point))
                    .setText(R.string.cx_mileage_subtitle_brand_point_select);
        }

        // 注釈
        Spanned text = Html.fromHtml(item.getAttention());
        ((TextView) view.findViewById(R.id.attention)).setText(text);
    }

    /**
     * Form mode only. It wires the send button, then shows exactly one of the gold and select
     * areas by hiding the other. Unlike the info layout, exchange_point here is itself a TextView.
     * The goods spinner is filled only for non-gold courses, while the method spinner is always
     * filled, so getMethod() must be non-null for every course.
     */
    private void setRequestView(CxMileageInfoItem item, View view, MainActivity activity) {
        // 送信リスナーを指定
        view.findViewById(R.id.send_btn).setOnClickListener(mSendRequestListener);

        setBaseInfo(item, view);

        if (item.getCourseId() == ApiUtil.CXMILEAGE_COURSE_GOLD) {
            // 選べる交換商品の領域を非表示
            view.findViewById(R.id.select_holder).setVisibility(View.GONE);

            // ゴールド交換のテキストを表示
            Spanned text = Html.fromHtml(item.getGoldExchange());

            // テキストを設定
            TextView label = view.findViewById(R.id.exchange_point);
            label.setText(text);

            // ラベルを設定
            ((TextView) view.findViewById(R.id.form_num)).setText(R.string.cx_mileage_form_num_gold);
        } else {
            // ゴールド交換の領域を非表示
            view.findViewById(R.id.gold_holder).setVisibility(View.GONE);

            // ラベルを設定
            ((TextView) view.findViewById(R.id.form_num)).setText(R.string.cx_mileage_form_num_select);

            // スピナーの取得、設定
            Spinner spinner = view.findViewById(R.id.goods);
            // Names are copied in list order, so spinner position i maps back to getGoods().get(i)
            // in the send listener.
            String[] spinnerItems = new String[item.getGoods().size()];
            for (int i = 0; i < item.getGoods().size(); i++) {
                spinnerItems[i] = item.getGoods().get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerItems);
            // Separate layouts are used for the closed spinner and for its open dropdown rows.
            adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            spinner.setAdapter(adapter);
        }

        // スピナーの取得
        Spinner spinner = view.findViewById(R.id.method);

        // Same order rule for the methods; an empty list gives an empty spinner.
        String[] spinnerItems = new String[item.getMethod().size()];
        for (int i = 0; i < item.getMethod().size(); i++) {
            spinnerItems[i] = item.getMethod().get(i).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, spinnerItems);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(adapter);
    }
}
