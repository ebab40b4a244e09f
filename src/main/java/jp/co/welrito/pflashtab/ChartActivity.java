package jp.co.welrito.pflashtab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welrito.pflashtab.fragments.BaseFragment;
import jp.co.welrito.pflashtab.fragments.ChartFragment;
import jp.co.welrito.pflashtab.utils.Items.SelectItem;

/**
 * Full-screen chart holder. It reloads the chart when a screen opened with
 * REQUEST_CODE_CHART_CONFIG returns the OK result.
 */
public class ChartActivity extends BaseActivity {
    private Bundle mArgs;
    private boolean mChartUpdateFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        // On recreation the fragment manager restores the chart, so the extras are read only on
        // first creation, and reloads take the restored chart's arguments.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle args = new Bundle();
            args.putString(BaseFragment.ARGS_TAGNAME, intent.getStringExtra(BaseFragment.ARGS_TAGNAME));
            args.putString(BaseFragment.ARGS_DISPNAME, intent.getStringExtra(BaseFragment.ARGS_DISPNAME));
            args.putString(BaseFragment.ARGS_TAGUNIT, intent.getStringExtra(BaseFragment.ARGS_TAGUNIT));
            args.putString(BaseFragment.ARGS_UNITNAME, intent.getStringExtra(BaseFragment.ARGS_UNITNAME));
            // A missing spot flag defaults to 0.
            args.putInt(BaseFragment.ARGS_SPOT_FLAG, intent.getIntExtra(BaseFragment.ARGS_SPOT_FLAG, 0));
            setChart(args);
        } else {
            mArgs = getSupportFragmentManager().findFragmentById(R.id.frame_1).getArguments();
        }
    }

    /**
     * 更新フラグが立っていればチャートを再表示する
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before reloading, so each OK result triggers only one reload.
        if (mChartUpdateFlag) {
            mChartUpdateFlag = false;
            setChart(mArgs);
        }
    }

    /**
     * チャートフラグメント設定処理
     *
     */
    private void setChart(Bundle args) {
        FragmentManager fmgr = getSupportFragmentManager();
        FragmentTransaction trans = fmgr.beginTransaction();
        // This writes into the caller's bundle, and mArgs keeps that same object for later
        // reloads.
        args.putBoolean(BaseFragment.ARGS_FULL_MODE, true);
        args.putInt(BaseFragment.ARGS_FRAME_ID, R.id.frame_1);
        Fragment fragment = new ChartFragment();
        fragment.setArguments(args);
        // The chart replaces the one shown, so back leaves the screen.
        trans.replace(R.id.frame_1, fragment);
        trans.commit();
        mArgs = args;
    }

    /**
     * 戻るクリック時の処理
     *
     * @param view
     */
    public void OnClickBackBtn(View view) {
        setResult(getResources().getInteger(R.integer.result_code_ok));
        finish();
    }


    /**
     * 起動した画面からの戻りを受け取る処理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.REQUEST_CODE_CHART_CONFIG && resultCode == getResources().getInteger(R.integer.result_code_ok)) {
            mChartUpdateFlag = true;
        }
    }

    /**
     * チャートを変更する処理
     *
     * @param item
     * @param args
     */
    public void changeFragment(SelectItem.Data item, Bundle args) {
        args.putInt(BaseFragment.ARGS_SPOT_FLAG, item.getSpotFlag());
        args.putString(BaseFragment.ARGS_DISPNAME, item.getDispname());
        args.putString(BaseFragment.ARGS_TAGNAME, item.getTagname());

        // Only a pick from the month list sets the tag unit and the unit name. A brand pick keeps
        // whatever unit args already held.
        if ("select_tag_unit".equals(mDialogTag)) {
            args.putString(BaseFragment.ARGS_TAGUNIT, item.getValue());
            args.putString(BaseFragment.ARGS_UNITNAME, item.getName());
        }
        setChart(args);
        dismissDialog();
    }
}
