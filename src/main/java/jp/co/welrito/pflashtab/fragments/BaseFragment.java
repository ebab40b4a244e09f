/*
 * Loads a screen's settings from its arguments bundle into protected fields when the view is
 * created and exposes them to subclasses and callers. onResume checks the stored session id and,
 * for screens that AppUtil marks as needing authentication, calls logout, which resets
 * TradeApiUtil state and switches the frame to the login screen. getFragmentArgs rebuilds a bundle
 * from the loaded fields so another screen can be opened with the same values.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.api.TradeApiUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 各フラグメント基底クラス
 */
public class BaseFragment extends Fragment {
    //フレームID
    protected int mFrameId;
    //フラグメントID
    protected int mFragmentId;

    //銘柄
    protected String mTagName;
    protected String mTagUnit;
    protected String mDispName;
    protected String mUnitName;
    protected int mSpotFlag;
    protected String mUrl;
    protected int mFuncId;

    public static String ARGS_FRAME_ID = "frameId";
    public static String ARGS_FRAGMENT_ID = "fragmentId";
    public static String ARGS_TAGNAME = "tagname";
    public static String ARGS_TAGUNIT = "tagunit";
    public static String ARGS_DISPNAME = "dispname";
    public static String ARGS_UNITNAME = "unitname";
    public static String ARGS_SPOT_FLAG = "spotFlag";
    public static String ARGS_URL = "url";
    public static String ARGS_FUNC_ID = "funcId";
    public static String ARGS_FULL_MODE = "full_mode";

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // With no activity it returns before reading arguments and before calling
        // super.onViewCreated.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        Bundle args = getArguments();
        // Missing keys fall back to 0 or an empty string; with no bundle at all the fields keep
        // their Java defaults, null for the strings.
        if(args != null){
            this.mFrameId = args.getInt(ARGS_FRAME_ID,0);
            this.mFragmentId = args.getInt(ARGS_FRAGMENT_ID,0);
            this.mTagName = args.getString(ARGS_TAGNAME,"");
            this.mTagUnit = args.getString(ARGS_TAGUNIT, "");
            this.mDispName = args.getString(ARGS_DISPNAME,"");
            this.mUnitName = args.getString(ARGS_UNITNAME,"");
            this.mSpotFlag = args.getInt(ARGS_SPOT_FLAG, 0);
            this.mUrl = args.getString(ARGS_URL,"");
            this.mFuncId = args.getInt(ARGS_FUNC_ID, 0);
        }

        View selectBtn = v.findViewById(R.id.select_activity_btn);
        if (selectBtn != null) {
            // Tagging the select button with the frame id lets its click handler read the frame
            // from the button.
            selectBtn.setTag(R.string.tag_frame_id, this.mFrameId);
        }

        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * フラグメント引数返却
     */
    public Bundle getFragmentArgs(){
        // The frame and fragment ids are not copied, so a BaseFragment built from this bundle
        // reads 0 for both unless the caller adds them.
        Bundle args = new Bundle();
        args.putString(ARGS_DISPNAME,this.mDispName);
        args.putString(ARGS_UNITNAME,this.mUnitName);
        args.putString(ARGS_TAGNAME,this.mTagName);
        args.putString(ARGS_TAGUNIT, this.mTagUnit);
        args.putInt(ARGS_SPOT_FLAG,mSpotFlag);
        args.putString(ARGS_URL,mUrl);
        args.putInt(ARGS_FUNC_ID,mFuncId);

        return args;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        //認証判定
        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String sessionId = pref.getString("session_id", "");
        // A non-empty session id ends the check; the screen's auth requirement matters only when
        // no session is stored.
        if (!StringUtils.isEmpty(sessionId)) {
            return;
        }

        if (AppUtil.isRequireAuth(this.mFragmentId)) {
            logout();
        }
    }

    //フレームID取得
    public int getFrameId(){
        return this.mFrameId;
    }

    //フラグメントID取得
    public int getFragmentId(){
        return this.mFragmentId;
    }

    //銘柄取得
    public String getTagName() {
        return mTagName;
    }
    public String getTagUnit() {
        return mTagUnit;
    }
    public String getDispName() {
        return mDispName;
    }
    public String getUnitName() {
        return mUnitName;
    }
    public int getSpotFlag() {
        return mSpotFlag;
    }
    public String getUrl() {
        return mUrl;
    }
    public int getmFuncId() {
        return mFuncId;
    }

    //ログアウト
    protected void logout() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        TradeApiUtil.reset(pref);

        Bundle args = new Bundle();
        // The login screen receives this fragment's id as its function id, so it can tell which
        // screen sent the user there.
        args.putInt(BaseFragment.ARGS_FUNC_ID, this.mFragmentId);
        activity.changeFragment(this.mFrameId, MainActivity.FRAGMENT_INQUIRE_LOGIN, args);
    }

    protected void showToast(AppCompatActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
