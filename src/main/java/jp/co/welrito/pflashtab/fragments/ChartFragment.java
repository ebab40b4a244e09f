/*
 * Shows a price chart for the selected tag unit. onCreate picks full or normal mode, and
 * onViewCreated fills in a default tag unit when none is set before calling getSaveData and then
 * getData. getSaveData turns the saved chart settings from the "pref" preferences into a candle
 * unit and two request parameter maps. getData sends four API requests together, keeps their
 * results in fields, and then update builds a ChartView from those fields on the UI thread. The
 * header buttons open the brand dialog, the contract month dialog or ChartConfigActivity.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.welrito.pflashtab.BaseActivity;
import jp.co.welrito.pflashtab.ChartConfigActivity;
import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.Items.ChartDatasetItem;
import jp.co.welrito.pflashtab.utils.Items.ChartOhlcItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;
import jp.co.welrito.pflashtab.utils.api.ApiUtil;
import jp.co.welrito.pflashtab.utils.view.ChartView;

import org.apache.commons.lang3.StringUtils;

public class ChartFragment extends BaseFragment {
    // 足表示単位
    private String[] mUnitNameList = {"", "分足", "日足", "週足", "月足"};

    // 底部の種類(移動平均,ボリンジャーバンド,一目均衡表,フィボナッチ)
    private int mValueLineId = VALLINE_MOVING_AVERAGE;
    /**
     * These value-line IDs (1, 4, 5, 6) and the technical IDs below (2, 3, 7, 8) do not overlap.
     * Both kinds are sent to the API under the same "technicalId" key, so each request is
     * identified only by its number.
     */
    public static final int VALLINE_MOVING_AVERAGE = 1;
    public static final int VALLINE_BOLLINGER = 4;
    public static final int VALLINE_ICHIMOKU = 5;
    public static final int VALLINE_FIBONACCI = 6;

    // テクニカル種類(RSI,ストキャスティクス,出来高,MACD)
    private int mTechnicalId = TECHNICAL_VOLUME;
    public static final int TECHNICAL_RSI = 2;
    public static final int TECHNICAL_STOCHASTIC = 3;
    public static final int TECHNICAL_VOLUME = 7;
    public static final int TECHNICAL_MACD = 8;

    // 足表示単位
    private int mUnitId = UNIT_DAILY;
    /**
     * Each unit ID is also an index into mUnitNameList, where index 0 is empty. For example,
     * UNIT_WEEKLY = 3 gives "週足".
     */
    public static final int UNIT_MINUTE = 1;
    public static final int UNIT_DAILY = 2;
    public static final int UNIT_WEEKLY = 3;
    public static final int UNIT_MONTHLY = 4;

    // 足分数
    private int mUnitCnt = 0;

    // 画面向き
    private int mOrientation = 1;

    // フルモード
    private boolean mFullMode = false;

    // 底部データ
    private HashMap<String, String> mValueLineParams;

    // テクニカルデータ
    private HashMap<String, String> mTechnicalParams;        //引数

    /**
     * The zip combiner in getData sets these three fields on a worker thread, and update reads
     * them on the UI thread and then clears them.
     */
    private ChartOhlcItem mChartOhlcItem;   //値(ローソク足データ)
    private ChartDatasetItem mValueDataSet; //底値側(移動平均線など)
    private ChartDatasetItem mTechnicalDataSet; //テクニカル(rsi)
    private ArrayList<String> mHolidayList; //休祭日

    /**
     * Full mode is read only from the fragment arguments and defaults to false when no arguments
     * or flag are given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // フルモード
            if (args.getBoolean(ARGS_FULL_MODE, false)) {
                mFullMode = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Full mode uses its own layout, and that layout may lack views used later, such as
        // contract_unit or zoom_btn.
        if (mFullMode) {
            return inflater.inflate(R.layout.fragment_chart_full, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_chart, container, false);
        }
    }

    /**
     * The order here matters: the tag unit and names must be settled before getSaveData and
     * getData, because getData builds the title and requests from them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity == null){
            return;
        }

        ((TextView) view.findViewById(R.id.title)).setText(mDispName);
        view.findViewById(R.id.select_brand_btn).setOnClickListener(mSelectBrandBtnListener);
        view.findViewById(R.id.select_cm_btn).setOnClickListener(mSelectCmBtnListener);
        view.findViewById(R.id.config_btn).setOnClickListener(mConfigBtnListener);
        // Only some layouts have a zoom button, so it gets tagged with the frame ID only when it
        // exists.
        if(view.findViewById(R.id.zoom_btn) != null){
            view.findViewById(R.id.zoom_btn).setTag(R.string.tag_frame_id, mFrameId);
        }

        // 画面の向きを取得
        if (getArguments() != null) {
            // The orientation (1 for normal, 2 for full mode) is set only when arguments exist;
            // otherwise it keeps its initial value of 1. It is later passed to ChartView.
            mOrientation = 1;
            if (mFullMode) {
                mOrientation = 2;
            }
        }

        // 個別チャートの場合
        if (StringUtils.isEmpty(mTagUnit)) {
            // With no tag unit and no tag name, the chart falls back to gold. The tag name is
            // taken as the first 7 characters of the tag unit, so that string must have at least 7
            // characters or substring throws.
            if (StringUtils.isEmpty(mTagName)) {
                // 金
                mDispName = getString(R.string.chart_gold_dispname);
                mTagUnit = getString(R.string.chart_gold_tagunit_latest);
                mTagName = mTagUnit.substring(0, 7);
                mUnitName = getString(R.string.chart_gold_tagunit_latest_name);
                mSpotFlag = 0;
            } else {
                // A tag unit is the tag name followed by the "latest" suffix, which matches the
                // substring(7) check in the other branch.
                mTagUnit = mTagName + getString(R.string.chart_tagunit_latest);

                if (mSpotFlag == 0) {
                    mUnitName = getString(R.string.chart_gold_tagunit_latest_name);
                }
            }
        } else {
            // Everything after the first 7 characters is compared with the "latest" suffix. When
            // it matches and mSpotFlag is 0, the unit name is replaced with the gold "latest"
            // name.
            if (mTagUnit.substring(7).equals(getString(R.string.chart_tagunit_latest))) {
                if (mSpotFlag == 0) {
                    mUnitName = getString(R.string.chart_gold_tagunit_latest_name);
                }
            }
        }

        // セーブデータを取得
        getSaveData(activity);

        // グラフデータを取得
        getData();
    }

    /**
     * セーブデータを取得
     *
     * @param activity アクティビティ
     */
    private void getSaveData(AppCompatActivity activity) {
        //底値、テクニカルのグラフのパラメータ
        mValueLineParams = new HashMap<>();
        // Both maps are rebuilt on every call, so parameters from an earlier chart type do not
        // carry over into new requests.
        mTechnicalParams = new HashMap<>();

        // The saved choices are stored as resource IDs of the options picked in
        // ChartConfigActivity, and the numeric parameters are stored as strings.
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // ローソク足の時間
        int candleStick = pref.getInt("chart_config_candle_stick", 0);
        // The default of 0 matches no case, so until a choice is saved, mUnitId and mUnitCnt keep
        // their current values (daily, 0). For example, candle_stick_minute_15 gives UNIT_MINUTE
        // with a count of 15.
        switch (candleStick) {
            case R.id.candle_stick_minute_1:
                mUnitId = UNIT_MINUTE;
                mUnitCnt = 1;
                break;

            case R.id.candle_stick_minute_5:
                mUnitId = UNIT_MINUTE;
                mUnitCnt = 5;
                break;

            case R.id.candle_stick_minute_15:
                mUnitId = UNIT_MINUTE;
                mUnitCnt = 15;
                break;

            case R.id.candle_stick_minute_30:
                mUnitId = UNIT_MINUTE;
                mUnitCnt = 30;
                break;

            case R.id.candle_stick_minute_60:
                mUnitId = UNIT_MINUTE;
                mUnitCnt = 60;
                break;

            case R.id.candle_stick_daily:
                mUnitId = UNIT_DAILY;
                mUnitCnt = 0;
                break;

            case R.id.candle_stick_weekly:
                mUnitId = UNIT_WEEKLY;
                mUnitCnt = 0;
                break;

            case R.id.candle_stick_monthly:
                mUnitId = UNIT_MONTHLY;
                mUnitCnt = 0;
                break;

            default:
                break;
        }

        // 底値表示
        int valueArea = pref.getInt("chart_config_value_area", R.id.average_line);
        // With nothing saved, this defaults to moving averages. Ichimoku and Fibonacci add no
        // parameters other than the technicalId put in at the end.
        switch (valueArea) {
            case R.id.average_line:
                mValueLineId = VALLINE_MOVING_AVERAGE;

                //移動平均線に使うデータを選択
                String longSpan = pref.getString("chart_config_avarage_line_long", ChartConfigActivity.AVARAGE_LINE_LONG);
                String middleSpan = pref.getString("chart_config_avarage_line_middle", ChartConfigActivity.AVARAGE_LINE_MIDDLE);
                String shortSpan = pref.getString("chart_config_avarage_line_short", ChartConfigActivity.AVARAGE_LINE_SHORT);
                mValueLineParams.put("longSpan", longSpan);
                mValueLineParams.put("middleSpan", middleSpan);
                mValueLineParams.put("shortSpan", shortSpan);
                break;
            case R.id.balance_table:
                mValueLineId = VALLINE_ICHIMOKU;
                break;
            case R.id.bollinger_band:
                mValueLineId = VALLINE_BOLLINGER;

                String span = pref.getString("chart_config_bollinger_band_average_span", ChartConfigActivity.BOLLINGER_BAND_AVERAGE_SPAN);
                String line1 = pref.getString("chart_config_bollinger_band_line_1", ChartConfigActivity.BOLLINGER_BAND_LINE_1);
                String line2 = pref.getString("chart_config_bollinger_band_line_2", ChartConfigActivity.BOLLINGER_BAND_LINE_2);
                mValueLineParams.put("span", span);
                mValueLineParams.put("line1", line1);
                mValueLineParams.put("line2", line2);
                break;
            case R.id.fibonacci:
                mValueLineId = VALLINE_FIBONACCI;
                break;
            default:
                break;
        }

        // テクニカル表示
        int technicalArea = pref.getInt("chart_config_technical_area", R.id.rsi);
        // The saved default here is RSI, even though the field starts as TECHNICAL_VOLUME. Volume
        // sends only technicalId.
        switch (technicalArea) {
            case R.id.volume:
                mTechnicalId = TECHNICAL_VOLUME;
                break;
            case R.id.rsi:
                mTechnicalId = TECHNICAL_RSI;

                String rsiSpan = pref.getString("chart_config_rsi_average_span", ChartConfigActivity.RSI_AVERAGE_SPAN);
                mTechnicalParams.put("span", rsiSpan);
                break;
            case R.id.macd:
                mTechnicalId = TECHNICAL_MACD;

                String macdShortSpan = pref.getString("chart_config_macd_short", ChartConfigActivity.MACD_SHORT);
                String macdLongSpan = pref.getString("chart_config_macd_long", ChartConfigActivity.MACD_LONG);
                String signalSpan = pref.getString("chart_config_macd_signal", ChartConfigActivity.MACD_SIGNAL);
                mTechnicalParams.put("shortSpan", macdShortSpan);
                mTechnicalParams.put("longSpan", macdLongSpan);
                mTechnicalParams.put("signalSpan", signalSpan);
                break;
            case R.id.stochastic:
                mTechnicalId = TECHNICAL_STOCHASTIC;

                String k = pref.getString("chart_config_stochastic_k", ChartConfigActivity.STOCHASTIC_K);
                String d = pref.getString("chart_config_stochastic_d", ChartConfigActivity.STOCHASTIC_D);
                String dSlow = pref.getString("chart_config_stochastic_d_slow", ChartConfigActivity.STOCHASTIC_D_SLOW);
                mTechnicalParams.put("kSpan", k);
                mTechnicalParams.put("dSpan", d);
                mTechnicalParams.put("dSlowSpan", dSlow);
                break;
            default:
                break;
        }

        //底値のID
        mValueLineParams.put("technicalId", "" + mValueLineId);
        //テクニカルのID
        mTechnicalParams.put("technicalId", "" + mTechnicalId);
    }

    /**
     * データ取得
     */
    private void getData() {
        // The API client is created before the activity check, from the same getActivity() result
        // that the check then tests.
        ApiInterface apiInterface = ApiClient.getClient(getActivity()).create(ApiInterface.class);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        View view = getView();
        if(activity == null || view == null){
            return;
        }

        // Spot prices have no contract month to choose from, so that button is hidden.
        if (mSpotFlag == ApiUtil.CONTRACTMONTH_SPOT) {
            //スポットの場合は非表示にする
            view.findViewById(R.id.select_cm_btn).setVisibility(View.GONE);
        }

        //チャートタイトルの設定
        String title = mUnitName + "　" + (mUnitId == UNIT_MINUTE ? mUnitCnt : "") + mUnitNameList[mUnitId];

        if (mFullMode) {
            ((TextView) view.findViewById(R.id.title)).setText(mDispName + " " + title);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(mDispName);
            ((TextView) view.findViewById(R.id.contract_unit)).setText(title);
        }

        // The screen name repeats the chart unit text and is passed to LogIntentService through
        // the "screen_name" extra.
        String screenName = getString(R.string.activity_title_chart) + " - " + mDispName + "（" + mTagName + "）" + mUnitName + " - " + (mUnitId == UNIT_MINUTE ? mUnitCnt : "") + mUnitNameList[mUnitId];
        Intent intent = new Intent(activity, LogIntentService.class);
        intent.putExtra("screen_name", screenName);
        activity.startService(intent);

        // zip waits until all four requests have emitted, then runs the combiner once. Both
        // getChartData calls use the same endpoint and differ only in their parameter map. If any
        // request fails, the combiner does not run and onError is called instead.
        Observable.zip(apiInterface.getOhlcData("getOhlcData", mUnitId, mUnitCnt, mTagUnit), // ohlcデータ
                apiInterface.getChartData("getChartData", mUnitId, mUnitCnt, mTagUnit, mValueLineParams),   // 底値エリアデータ
                apiInterface.getChartData("getChartData", mUnitId, mUnitCnt, mTagUnit, mTechnicalParams),   // テクニカルエリアデータ
                apiInterface.getHoliday("getHoliday"),   // 休祭日情報
                (ohlcItem, valueDataSet, technicalDataSet, holidayItem) -> {
                    mChartOhlcItem = ohlcItem;
                    mValueDataSet = valueDataSet;
                    mTechnicalDataSet = technicalDataSet;
                    mHolidayList = holidayItem.getData();

                    // 休祭日リストが null の場合
                    if (mHolidayList == null) {
                        // An empty list stands in for a missing holiday list, so ChartView always
                        // gets a list and never null.
                        mHolidayList = new ArrayList<>();
                    }

                    // The returned value is ignored, since onNext does nothing; completion is the
                    // only signal used.
                    return true;
                })
                .subscribeOn(Schedulers.newThread()).subscribe(new Observer<Boolean>() {
            // There is no observeOn, so these callbacks run on the newThread scheduler's thread,
            // which is why UI work goes through runOnUiThread.
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean value) {
            }

            @Override
            public void onError(Throwable e) {
                // The fragment may have been detached by the time a response arrives, so the
                // activity is checked again here.
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> showToast(activity, getString(R.string.toast_network_error)));
            }

            @Override
            public void onComplete() {
                // onComplete follows the single zipped emission, so by this point the three data
                // fields have been set.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> update());
            }
        });
    }

    /**
     * 画面対して更新処理
     */
    private void update() {
        // The view is also checked, because the UI-thread task may run after the view has been
        // destroyed.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        View view = getView();
        if(activity == null || view == null){
            return;
        }

        // ChartView is built with the application context and gets the dataset contents rather
        // than the item wrappers.
        ChartView chartView = new ChartView(activity.getApplicationContext(), mDispName,
                mValueLineId, mTechnicalId, mUnitId, mUnitCnt, mOrientation,
                mChartOhlcItem,
                mValueDataSet.getDataSet(),
                mTechnicalDataSet.getDataSet(),
                mHolidayList);

        // The fields are cleared once the chart holds the data, so update needs a new getData run
        // before it can draw again.
        mChartOhlcItem = null;
        mValueDataSet = null;
        mTechnicalDataSet = null;

        // Any earlier chart in the holder is removed first, so each update leaves exactly one
        // ChartView filling the holder.
        LinearLayout linearLayout = view.findViewById(R.id.main_holder);
        linearLayout.removeAllViews();
        linearLayout.addView(chartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * ブランド選択ボタン処理
     */
    private View.OnClickListener mSelectBrandBtnListener = view -> {
        // タグ選択ダイアログを表示する
        BaseActivity activity = (BaseActivity) getActivity();
        // Both dialog listeners cast the activity to BaseActivity and do nothing when the fragment
        // is detached.
        if (activity == null) {
            return;
        }
        activity.showSelectBrandDialog(mFrameId, MainActivity.FRAGMENT_CHART);
    };

    /**
     * CM選択ボタン処理
     */
    private View.OnClickListener mSelectCmBtnListener = view -> {
        // CM選択ダイアログを表示する
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The current tag name is passed so the dialog can show the tag units for this brand.
        activity.showSelectTagUnitDialog(mFrameId, MainActivity.FRAGMENT_CHART, mTagName);
    };

    /**
     * 詳細設定ボタン処理
     */
    private View.OnClickListener mConfigBtnListener = view -> {
        if (getActivity() == null) {
            return;
        }

        // The activity starts ChartConfigActivity for a result, so the result goes to the activity
        // under REQUEST_CODE_CHART_CONFIG, with the frame ID attached to mark which frame it
        // belongs to.
        Intent intent = new Intent(getActivity(), ChartConfigActivity.class);
        intent.putExtra(BaseFragment.ARGS_FRAME_ID, mFrameId);
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_CHART_CONFIG);
    };
}
