/*
 * Serves as the base for the app's screens. While a screen is resumed, it refreshes three
 * exchange-rate views every five seconds. It also records the tag of the dialog on show and builds
 * the brand and contract-month pick lists. onResume calls start unless a dialog tag is recorded,
 * start posts mFxRun, which calls setFx and reposts itself, and onPause removes the pending run.
 * showDialog and both picker methods set mDialogTag before showing, and dismissDialog clears it
 * only when a fragment with that tag is found.
 */
package jp.co.welrito.pflashtab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.welrito.pflashtab.utils.Items.ContractMonthItem;
import jp.co.welrito.pflashtab.utils.Items.FxItem;
import jp.co.welrito.pflashtab.utils.Items.MarketItem;
import jp.co.welrito.pflashtab.utils.Items.SelectItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;
import jp.co.welrito.pflashtab.utils.dialog.DialogBase;
import jp.co.welrito.pflashtab.utils.dialog.DialogList;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {
    protected String TAG = "Pflash";

    /** 現在表示中のダイアログタグ */
    protected String mDialogTag = "";

    /** ５秒間隔でレートを更新する */
    private final int FX_UPDATE_SPAN = 5000;

    /**
     * 定期実行用ハンドラ
     */
    private Handler mHandler = new Handler();
    /**
     * A new runnable replaces this each time start runs, and onPause removes only the one held
     * here.
     */
    private Runnable mFxRun;

    /**
     * 再開時の処理
     */
    @Override
    protected void onResume() {
        super.onResume();
        // While a dialog tag is recorded, the rate loop is not restarted on resume.
        if (!StringUtils.isEmpty(mDialogTag)) {
            return;
        }
        start();
    }

    /**
     * ポーズ
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null && mFxRun != null) {
            mHandler.removeCallbacks(mFxRun);
        }
    }


    /**
     * 初期処理
     */
    protected void start() {
        // Only layouts with the USD/JPY view get the loop; setFx also expects the EUR/JPY and
        // EUR/USD views to exist.
        if (findViewById(R.id.fx_usdjpy) != null) {
            mFxRun = new Runnable() {
                @Override
                public void run() {
                    setFx();
                    // The next run is posted as soon as the request is enqueued, not when it
                    // returns, so runs fire every 5000 ms even while a response is still pending.
                    mHandler.postDelayed(this, FX_UPDATE_SPAN);
                }
            };
            mHandler.post(mFxRun);
        }
    }

    /**
     * ダイアログのボタン処理
     * positive
     *
     * @param view
     */
    public void OnClickDialogPositiveBtn(View view) {
        // Both dialog buttons only dismiss the dialog here; subclasses can override them to act on
        // the choice.
        dismissDialog();
    }

    /**
     * ダイアログのボタン処理
     * negative
     *
     * @param view
     */
    public void OnClickDialogNegativeBtn(View view) {
        dismissDialog();
    }

    /**
     * ダイアログを閉じる処理
     *
     */
    protected void dismissDialog() {
        // The lookup uses the recorded tag; if no fragment is found, the tag is left unchanged.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(mDialogTag);
        if (dialog != null) {
            dialog.dismiss();
            mDialogTag = "";
        }
    }

    /**
     * ダイアログを表示する処理
     *
     * @param dialogTag
     * @param args
     */
    public void showDialog(String dialogTag, Bundle args) {
        // The tag is set before showing, so dismissDialog and onResume can see that a dialog is
        // open.
        mDialogTag = dialogTag;
        DialogBase dialog = new DialogBase();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), mDialogTag);
    }

    /**
     * 為替情報を表示する処理
     *
     */
    private void setFx() {
        ApiInterface apiInterface = ApiClient.getClient(getApplicationContext()).create(ApiInterface.class);
        apiInterface.getFx("GetFx").enqueue(
            new Callback<FxItem>() {
                @Override
                public void onResponse(Call<FxItem> call, Response<FxItem> resp) {
                    // A 500 status, a null body, and a failed call all blank the three rate views.
                    if (resp.code() == 500) {
                        reset();
                    }
                    else if (resp.body() == null) {
                        reset();
                    }
                    else {
                        FxItem item = resp.body();
                        for (FxItem.Data fx : item.getData()) {
                            // Type strings must match exactly; any other type in the data is
                            // ignored.
                            switch (fx.getType()) {
                                case "usdjpy":
                                    ((TextView) findViewById(R.id.fx_usdjpy)).setText(String.format(getString(R.string.fx_usdjpy), fx.getBid(), fx.getAsk()));
                                    break;
                                case "eurjpy":
                                    ((TextView) findViewById(R.id.fx_eurjpy)).setText(String.format(getString(R.string.fx_eurjpy), fx.getBid(), fx.getAsk()));
                                    break;
                                case "eurusd":
                                    ((TextView) findViewById(R.id.fx_eurusd)).setText(String.format(getString(R.string.fx_eurusd), fx.getBid(), fx.getAsk()));
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<FxItem> call, Throwable e) {
                    reset();
                }

                /**
                 * 為替情報を初期化する処理
                 *
                 */
                private void reset() {
                    ((TextView) findViewById(R.id.fx_usdjpy)).setText("");
                    ((TextView) findViewById(R.id.fx_eurjpy)).setText("");
                    ((TextView) findViewById(R.id.fx_eurusd)).setText("");
                }
            }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen itself and does not pass the key to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 契約種類選択画面
     *
     */
    public void showSelectBrandDialog(int frameId, int activityId) {
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The market list is stored as JSON text in preferences; if it is empty, a network error
        // toast is shown and no dialog opens.
        String mstList = prefs.getString("mst_list", "");

        if (StringUtils.isEmpty(mstList)) {
            Toast.makeText(getApplicationContext(), R.string.toast_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Type type = new TypeToken<ArrayList<MarketItem.Data>>(){}.getType();
        // Only fields marked with @Expose are read from the stored JSON.
        Gson gson  = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ArrayList<MarketItem.Data> mst = gson.fromJson(mstList, type);

        ArrayList<SelectItem.Data> items = new ArrayList<>();
        for (MarketItem.Data m : mst) {
            // 限月画面では現物銘柄を除外する
            if (activityId == MainActivity.FRAGMENT_CM && m.getSpotFlag() == ApiUtil.CONTRACTMONTH_SPOT) {
                continue;
            }
            SelectItem.Data data = new SelectItem.Data();
            data.setName(m.getDispName());
            data.setValue(m.getTagName());
            data.setDispname(m.getDispName());
            data.setTagname(m.getTagName());
            data.setSpotFlag(m.getSpotFlag());
            items.add(data);
        }
        Bundle args = new Bundle();
        // The frame and screen IDs travel with the list so the dialog can send the choice back to
        // the right place.
        args.putInt("frame_id", frameId);
        args.putInt("activity_id", activityId);
        args.putParcelableArrayList("item", items);

        // This tag marks a brand pick; ChartActivity.changeFragment tells it apart from
        // "select_tag_unit".
        mDialogTag = "select_tagname";
        DialogList dialog = new DialogList();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), mDialogTag);
    }

    /**
     * 契約限月選択画面
     *
     * @param frameId
     * @param activityId
     */
    public void showSelectTagUnitDialog(int frameId, int activityId, String brand) {
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        // The last argument is 1 only for the chart, and 0 otherwise.
        apiInterface.getCmList("getContractMonth", 0, brand, activityId == MainActivity.FRAGMENT_CHART ? 1 : 0).enqueue(
            new Callback<ContractMonthItem>() {
                @Override
                public void onResponse(Call<ContractMonthItem> call, Response<ContractMonthItem> resp) {
                    // A status of 200 with an empty list still counts as a server error, so the
                    // toast shows and no dialog opens.
                    if (resp.code() == 200 && resp.body() != null && resp.body().getData().size() != 0) {
                        ArrayList<SelectItem.Data> lst = new ArrayList<>();
                        for (ContractMonthItem.Data mst : resp.body().getData()) {
                            SelectItem.Data data = new SelectItem.Data();
                            data.setName(mst.getTagnameFmt());
                            data.setValue(mst.getTagnameLong());
                            data.setDispname(mst.getDispname());
                            // The spot flag arrives as text and is parsed; a value that is not
                            // numeric makes parseInt throw.
                            data.setSpotFlag(Integer.parseInt(mst.getSpotFlag()));
                            data.setTagname(mst.getTagname());
                            lst.add(data);
                        }
                        Bundle args = new Bundle();
                        args.putInt("frame_id", frameId);
                        args.putInt("activity_id", activityId);
                        args.putParcelableArrayList("item", lst);
                        mDialogTag = "select_tag_unit";
                        DialogList dialog = new DialogList();
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), mDialogTag);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_server_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ContractMonthItem> call, Throwable e) {
                    // A failed call only shows a toast; no dialog or tag is set.
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
                }
            }
        );
    }
}
