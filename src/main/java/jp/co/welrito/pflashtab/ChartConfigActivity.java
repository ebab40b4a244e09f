/*
 * Lets the user edit chart display settings and keeps them in the private "pref" SharedPreferences
 * file. onCreate fills three area selections and thirteen numeric text fields from stored values,
 * falling back to the class constants, then asks LogIntentService to log the screen. The save
 * listener reads the same widgets back, rejects the form if any field is exactly "0", writes every
 * key, and returns a result carrying the caller's frame id; cancel just finishes. The value-area
 * and technical-area buttons keep a single selection through their OnClick handlers, which uncheck
 * the others, and the getChecked methods read those buttons one by one.
 */
package jp.co.welrito.pflashtab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.services.LogIntentService;

public class ChartConfigActivity extends BaseActivity {
    /**
     * Default parameters are held as strings because they are written straight into EditText
     * fields and also serve as fallbacks for string preferences; onCreate and the reset buttons in
     * OnClickDefault use the same constants.
     */
    public static final String AVARAGE_LINE_SHORT = "5";
    public static final String AVARAGE_LINE_MIDDLE = "10";
    public static final String AVARAGE_LINE_LONG = "25";
    public static final String BOLLINGER_BAND_AVERAGE_SPAN = "20";
    public static final String BOLLINGER_BAND_LINE_1 =  "1";
    public static final String BOLLINGER_BAND_LINE_2 =  "2";
    public static final String RSI_AVERAGE_SPAN = "14";
    public static final String STOCHASTIC_K = "5";
    public static final String STOCHASTIC_D = "3";
    public static final String STOCHASTIC_D_SLOW = "3";
    public static final String MACD_SHORT = "12";
    public static final String MACD_LONG = "26";
    public static final String MACD_SIGNAL = "9";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cahrt_config);
        // Both buttons are wired to the listener fields declared below; those fields already hold
        // their objects here because instance initializers run when the activity is constructed.
        View save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(mSaveListener);
        View cancel_btn = findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(mCancelListener);

        // Keys here must match those written by the save listener; each default applies only when
        // the key was never saved, so a fresh install shows daily candles, average lines and RSI.
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // Selections are stored as the view id of the chosen RadioButton, so the saved value can
        // go straight into RadioGroup.check.
        int candle_stick = pref.getInt("chart_config_candle_stick", R.id.candle_stick_daily);
        RadioGroup candle_stick_group = findViewById(R.id.candle_stick);
        candle_stick_group.check(candle_stick);
        int value_area = pref.getInt("chart_config_value_area", R.id.average_line);
        RadioGroup value_area_group = findViewById(R.id.area_value);
        value_area_group.check(value_area);
        int technical_area = pref.getInt("chart_config_technical_area", R.id.rsi);
        RadioGroup technical_area_group = findViewById(R.id.area_technical);
        technical_area_group.check(technical_area);
        // One reused variable carries each string preference into its field; the read key, find
        // field, setText pattern repeats for all thirteen parameters.
        String aveStr = pref.getString("chart_config_avarage_line_short", AVARAGE_LINE_SHORT);
        EditText avareaLineShort = findViewById(R.id.average_line_short_val);
        avareaLineShort.setText(aveStr);
        aveStr = pref.getString("chart_config_avarage_line_middle", AVARAGE_LINE_MIDDLE);
        EditText avareaLineMiddle = findViewById(R.id.average_line_middle_val);
        avareaLineMiddle.setText(aveStr);
        aveStr = pref.getString("chart_config_avarage_line_long", AVARAGE_LINE_LONG);
        EditText avareaLineLong = findViewById(R.id.average_line_long_val);
        avareaLineLong.setText(aveStr);
        aveStr = pref.getString("chart_config_bollinger_band_average_span", BOLLINGER_BAND_AVERAGE_SPAN);
        EditText bollingerAvareaSpan = findViewById(R.id.bollinger_band_average_span_val);
        bollingerAvareaSpan.setText(aveStr);
        aveStr = pref.getString("chart_config_bollinger_band_line_1", BOLLINGER_BAND_LINE_1);
        EditText bollingerLine1 = findViewById(R.id.bollinger_band_line_1_val);
        bollingerLine1.setText(aveStr);
        aveStr = pref.getString("chart_config_bollinger_band_line_2",  BOLLINGER_BAND_LINE_2);
        EditText bollingerLine2 = findViewById(R.id.bollinger_band_line_2_val);
        bollingerLine2.setText(aveStr);
        aveStr = pref.getString("chart_config_rsi_average_span", RSI_AVERAGE_SPAN);
        EditText rsiAvareaSpan = findViewById(R.id.rsi_average_span_val);
        rsiAvareaSpan.setText(aveStr);
        aveStr = pref.getString("chart_config_stochastic_k", STOCHASTIC_K);
        EditText stochasticK = findViewById(R.id.stochastic_k_val);
        stochasticK.setText(aveStr);
        aveStr = pref.getString("chart_config_stochastic_d", STOCHASTIC_D);
        EditText stochasticD = findViewById(R.id.stochastic_d_val);
        stochasticD.setText(aveStr);
        aveStr = pref.getString("chart_config_stochastic_d_slow", STOCHASTIC_D_SLOW);
        EditText stochasticDSlow = findViewById(R.id.stochastic_d_slow_val);
        stochasticDSlow.setText(aveStr);
        aveStr = pref.getString("chart_config_macd_short", MACD_SHORT);
        EditText macdShort = findViewById(R.id.macd_short_val);
        macdShort.setText(aveStr);
        aveStr = pref.getString("chart_config_macd_long", MACD_LONG);
        EditText macdLong = findViewById(R.id.macd_long_val);
        macdLong.setText(aveStr);
        aveStr = pref.getString("chart_config_macd_signal", MACD_SIGNAL);
        EditText macdSignal = findViewById(R.id.macd_signal_val);
        macdSignal.setText(aveStr);
        // スクリーン表示ログ出力。
        Intent intent = new Intent(this, LogIntentService.class);
        // The service receives only the localized screen title under the "screen_name" extra, sent
        // after the form has been filled.
        intent.putExtra("screen_name", getString(R.string.activity_title_chart_config));
        startService(intent);
    }

    /**
     * Save handler: gathers every widget value, validates, saves, then returns to the caller;
     * nothing is written unless validation passes, so a rejected form leaves the earlier settings
     * intact.
     */
    View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioGroup candle_stick_group = findViewById(R.id.candle_stick);
            // getCheckedRadioButtonId returns -1 when no button in the group is checked, and that
            // -1 is saved as it is.
            int candle_stick = candle_stick_group.getCheckedRadioButtonId();
            // The value and technical areas are read button by button through the helper methods
            // rather than from their RadioGroup, and either helper returns 0 when nothing is
            // checked.
            int value_area = getCheckedValueArea();
            int technical_area = getCheckedTechnicalArea();
            EditText avareaLineShort = findViewById(R.id.average_line_short_val);
            String aveShortStr = avareaLineShort.getText().toString();
            EditText avareaLineMiddle = findViewById(R.id.average_line_middle_val);
            String aveMiddleStr = avareaLineMiddle.getText().toString();
            EditText avareaLineLong = findViewById(R.id.average_line_long_val);
            String aveLongStr = avareaLineLong.getText().toString();
            EditText bollingerAverageSpan = findViewById(R.id.bollinger_band_average_span_val);
            String bollingerAverageSpanStr = bollingerAverageSpan.getText().toString();
            EditText bollingerSigma1 = findViewById(R.id.bollinger_band_line_1_val);
            String bollingerSigma1Str = bollingerSigma1.getText().toString();
            EditText bollingerSigma2 = findViewById(R.id.bollinger_band_line_2_val);
            String bollingerSigma2Str = bollingerSigma2.getText().toString();
            EditText rsiAverageSpan = findViewById(R.id.rsi_average_span_val);
            String rsiAverageSpanStr = rsiAverageSpan.getText().toString();
            EditText stochasticK = findViewById(R.id.stochastic_k_val);
            String stochasticKStr = stochasticK.getText().toString();
            EditText stochasticD = findViewById(R.id.stochastic_d_val);
            String stochasticDStr = stochasticD.getText().toString();
            EditText stochasticDSlow = findViewById(R.id.stochastic_d_slow_val);
            String stochasticDSlowStr = stochasticDSlow.getText().toString();
            EditText macdShort = findViewById(R.id.macd_short_val);
            String macdShortStr = macdShort.getText().toString();
            EditText macdLong = findViewById(R.id.macd_long_val);
            String macdLongStr = macdLong.getText().toString();
            EditText macdSignal = findViewById(R.id.macd_signal_val);
            String macdSignalStr = macdSignal.getText().toString();

            //「0」がある場合エラー表示
            if(aveShortStr.equals("0")
               || aveMiddleStr.equals("0")
               || aveLongStr.equals("0")
               || bollingerAverageSpanStr.equals("0")
               || bollingerSigma1Str.equals("0")
               || bollingerSigma2Str.equals("0")
               || rsiAverageSpanStr.equals("0")
               || stochasticKStr.equals("0")
               || stochasticDStr.equals("0")
               || stochasticDSlowStr.equals("0")
               || macdShortStr.equals("0")
               || macdLongStr.equals("0")
               || macdSignalStr.equals("0") ){
                // Only an exact "0" triggers this toast: the strings are never parsed, so an empty
                // field or "00" passes and is saved as typed. Returning here keeps the screen open
                // with the user's input.
                Toast.makeText(getApplicationContext(), R.string.toast_chart_params_0, Toast.LENGTH_SHORT).show();
                return;
            }
            // 値の保存
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            // All sixteen keys are staged on one editor and committed together by apply, which
            // updates the in-memory preferences at once and writes to disk in the background.
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("chart_config_candle_stick", candle_stick);
            editor.putInt("chart_config_value_area", value_area);
            editor.putInt("chart_config_technical_area", technical_area);
            editor.putString("chart_config_avarage_line_short", aveShortStr);
            editor.putString("chart_config_avarage_line_middle", aveMiddleStr);
            editor.putString("chart_config_avarage_line_long", aveLongStr);
            editor.putString("chart_config_bollinger_band_average_span", bollingerAverageSpanStr);
            editor.putString("chart_config_bollinger_band_line_1", bollingerSigma1Str);
            editor.putString("chart_config_bollinger_band_line_2", bollingerSigma2Str);
            editor.putString("chart_config_rsi_average_span", rsiAverageSpanStr);
            editor.putString("chart_config_stochastic_k", stochasticKStr);
            editor.putString("chart_config_stochastic_d", stochasticDStr);
            editor.putString("chart_config_stochastic_d_slow", stochasticDSlowStr);
            editor.putString("chart_config_macd_short", macdShortStr);
            editor.putString("chart_config_macd_long", macdLongStr);
            editor.putString("chart_config_macd_signal", macdSignalStr);
            editor.apply();
            Intent intent = new Intent();
            // The frame id from the launching intent is sent back unchanged, or 0 if the caller
            // gave none, so whoever reads the result gets the same id it sent.
            intent.putExtra(
                    BaseFragment.ARGS_FRAME_ID,
                    getIntent().getIntExtra(BaseFragment.ARGS_FRAME_ID, 0)
            );
            // The result code comes from an integer resource rather than RESULT_OK, so whoever
            // handles the result has to compare against that same resource value.
            setResult(getResources().getInteger(R.integer.result_code_ok), intent);
            // setResult must come before finish so that the result and frame id are delivered when
            // the activity closes.
            finish();
        }
    };
    View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without calling setResult, so the caller gets the default RESULT_CANCELED
            // and no preference is changed.
            finish();
        }
    };

    /**
     * 区域選択「値」にて、選択したRadioButtonのid を返却。
     * @return RadioButtonのid 選択されていない場合は「0」が返却
     */
    public int getCheckedValueArea(){
        // Buttons are tested in a fixed order and the first checked one wins; because
        // OnClickValueArea keeps at most one checked, the order matters only if several were set
        // some other way.
        RadioButton  avgLine = findViewById(R.id.average_line);
        if(avgLine.isChecked()) return R.id.average_line;
        RadioButton  blnTable = findViewById(R.id.balance_table);
        if(blnTable.isChecked()) return R.id.balance_table;
        RadioButton  bolTable = findViewById(R.id.bollinger_band);
        if(bolTable.isChecked()) return R.id.bollinger_band;
        RadioButton  fibonacci = findViewById(R.id.fibonacci);
        if(fibonacci.isChecked()) return R.id.fibonacci;

        // 0 serves as the marker for nothing selected; the save listener stores it, and onCreate
        // later passes it to RadioGroup.check.
        return 0;
    }

    /**
     * 区域選択「値」にてラジオボタンの選択時に呼び出される
     * 選択されたラジオボタン以外は選択を解除する
     * @param view　対象のラジオボタン
     */
    public void OnClickValueArea(View view){
        //選択されたボタン以外は選択を解除する
        if(view.getId() != R.id.average_line){
            // Each of the four buttons except the clicked one is unchecked, and the clicked button
            // keeps the state the click gave it. Adding a button to this area needs a matching
            // block here and in getCheckedValueArea.
            RadioButton  radioBtn = findViewById(R.id.average_line);
            radioBtn.setChecked(false);
        }
        if(view.getId() != R.id.balance_table){
            RadioButton  radioBtn = findViewById(R.id.balance_table);
            radioBtn.setChecked(false);
        }
        if(view.getId() != R.id.bollinger_band){
            RadioButton  radioBtn = findViewById(R.id.bollinger_band);
            radioBtn.setChecked(false);
        }
        if(view.getId() != R.id.fibonacci){
            RadioButton  radioBtn = findViewById(R.id.fibonacci);
            radioBtn.setChecked(false);
        }
    }

    /**
     * 各initボタン押下時の処理
     * @param view
     */
    public void OnClickDefault(View view){
        // Each reset button restores only its own group of fields to the class constants; the
        // values reach SharedPreferences only when Save is pressed, and an id with no case does
        // nothing.
        switch(view.getId()){
            case R.id.default_average:
                EditText avareaLineShort = findViewById(R.id.average_line_short_val);
                avareaLineShort.setText(AVARAGE_LINE_SHORT);
                EditText avareaLineMiddle = findViewById(R.id.average_line_middle_val);
                avareaLineMiddle.setText(AVARAGE_LINE_MIDDLE);
                EditText avareaLineLong = findViewById(R.id.average_line_long_val);
                avareaLineLong.setText(AVARAGE_LINE_LONG);
                break;
            case R.id.default_bollinger:
                EditText bollingerAverageSpan = findViewById(R.id.bollinger_band_average_span_val);
                bollingerAverageSpan.setText(BOLLINGER_BAND_AVERAGE_SPAN);
                EditText bollingerSigma1 = findViewById(R.id.bollinger_band_line_1_val);
                bollingerSigma1.setText(BOLLINGER_BAND_LINE_1);
                EditText bollingerSigma2 = findViewById(R.id.bollinger_band_line_2_val);
                bollingerSigma2.setText(BOLLINGER_BAND_LINE_2);
                break;
            case R.id.default_rsi:
                EditText rsiAverageSpan = findViewById(R.id.rsi_average_span_val);
                rsiAverageSpan.setText(RSI_AVERAGE_SPAN);
                break;
            case R.id.default_stochastic:
                EditText stochasticK = findViewById(R.id.stochastic_k_val);
                stochasticK.setText(STOCHASTIC_K);
                EditText stochasticD = findViewById(R.id.stochastic_d_val);
                stochasticD.setText(STOCHASTIC_D);
                EditText stochasticDSlow = findViewById(R.id.stochastic_d_slow_val);
                stochasticDSlow.setText(STOCHASTIC_D_SLOW);
                break;
            case R.id.default_macd:
                EditText macdShort = findViewById(R.id.macd_short_val);
                macdShort.setText(MACD_SHORT);
                EditText macdLong = findViewById(R.id.macd_long_val);
                macdLong.setText(MACD_LONG);
                EditText macdSignal = findViewById(R.id.macd_signal_val);
                macdSignal.setText(MACD_SIGNAL);
                break;
            default:
                break;
        }
    }

    /**
     * 区域選択「テクニカル」にて選択したRadioButtonのid を返却。
     * @return RadioButtonのid 選択されていない場合は「0」が返却
     */
    public int getCheckedTechnicalArea(){
        // Uses the same first-match order as getCheckedValueArea, over volume, RSI, stochastic and
        // MACD, and returns 0 when none is checked; the save listener stores that 0 without
        // further checks.
        RadioButton  volume = findViewById(R.id.volume);
        if(volume.isChecked()) return R.id.volume;
        RadioButton  rsi = findViewById(R.id.rsi);
        if(rsi.isChecked()) return R.id.rsi;
        RadioButton  stochastic = findViewById(R.id.stochastic);
        if(stochastic.isChecked()) return R.id.stochastic;
        RadioButton  macd = findViewById(R.id.macd);
        if(macd.isChecked()) return R.id.macd;

        return 0;
    }

    /**
     * 区域選択「テクニカル」にてラジオボタンの選択時に呼び出される
     * 選択されたラジオボタン以外は選択を解除する
     * @param view　対象のラジオボタン
     */
    public void OnClickTechnicalArea(View view){
        //選択されたボタン以外は選択を解除する
        if(view.getId() != R.id.volume){
            // Mirrors OnClickValueArea for the four technical buttons; a new technical button
            // needs a matching block here and in getCheckedTechnicalArea.
            RadioButton  radioBtn = findViewById(R.id.volume);
            radioBtn.setChecked(false);
        }
        if(view.getId() != R.id.rsi){
            RadioButton  radioBtn = findViewById(R.id.rsi);
            radioBtn.setChecked(false);
        }
        if(view.getId() != R.id.stochastic){
            RadioButton  radioBtn = findViewById(R.id.stochastic);
            radioBtn.setChecked(false);
        }
        if(view.getId() != R.id.macd){
            RadioButton  radioBtn = findViewById(R.id.macd);
            radioBtn.setChecked(false);
        }
    }

}
