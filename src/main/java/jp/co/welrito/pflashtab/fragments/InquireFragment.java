/*
 * Acts as a menu of six buttons, each opening one feature screen in the same frame. onCreateView
 * attaches one shared listener to all six buttons. That listener maps the clicked view's ID to a
 * fragment constant and passes it to changeFragment. onViewCreated only reports the screen to the
 * logging service.
 */
package jp.co.welrito.pflashtab.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;

public class InquireFragment extends BaseFragment {

    /// ---------- Listeners ---------

    // 各ボタンのリスナー
    private View.OnClickListener mListener =
            v -> {
                // A click that arrives after the fragment is detached is ignored.
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }

                int funcId;
                // Maps each button ID to its feature screen. The listener is attached only to
                // these six buttons, and any other ID ends without navigation.
                switch (v.getId()) {
                    case R.id.azukeirekin_btn:
                        funcId = MainActivity.FRAGMENT_AZUKEIREKIN;
                        break;
                    case R.id.baibai_rireki_btn:
                        funcId = MainActivity.FRAGMENT_BAIBAI_RIREKI;
                        break;
                    case R.id.business_form_download_btn:
                        funcId = MainActivity.FRAGMENT_BUSINESS_FORMAT_DOWNLOAD;
                        break;
                    case R.id.chumon_result_btn:
                        funcId = MainActivity.FRAGMENT_CHUMON_RESULT;
                        break;
                    case R.id.shokokin_fusoku_oisho_btn:
                        funcId = MainActivity.FRAGMENT_SHOKOKIN_FUSOKU_OISHO;
                        break;
                    case R.id.tategyoku_btn:
                        funcId = MainActivity.FRAGMENT_TATEGYOKU;
                        break;
                    default:
                        // 存在しないボタンなら何もせずに終了
                        return;
                }

                // 機能画面へ遷移
                activity.changeFragment(mFrameId, funcId);
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All six buttons share mListener, so a new button needs both a setOnClickListener call
        // here and a case in the listener's switch.
        View v = inflater.inflate(R.layout.fragment_inquire, container, false);

        // 各ボタンにリスナーを設定
        v.findViewById(R.id.azukeirekin_btn).setOnClickListener(mListener);
        v.findViewById(R.id.chumon_result_btn).setOnClickListener(mListener);
        v.findViewById(R.id.tategyoku_btn).setOnClickListener(mListener);
        v.findViewById(R.id.baibai_rireki_btn).setOnClickListener(mListener);
        v.findViewById(R.id.shokokin_fusoku_oisho_btn).setOnClickListener(mListener);
        v.findViewById(R.id.business_form_download_btn).setOnClickListener(mListener);

        return v;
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
        // Logged once per view creation, after the activity check.
        intent.putExtra("screen_name", getString(R.string.activity_title_inquire));
        activity.startService(intent);
    }
}
