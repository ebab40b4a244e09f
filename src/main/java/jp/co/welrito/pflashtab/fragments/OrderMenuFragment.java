/*
 * Builds the order menu screen and logs it. When the "midoi_kiyaku" preference is true, the
 * new-order button is greyed out and a message is shown instead. Every button that is wired uses
 * the same listener, which maps the view id to a screen number.
 */
package jp.co.welrito.pflashtab.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;

/**
 * Order menu. Each button press switches frame mFrameId to an order screen through
 * MainActivity.changeFragment.
 */
public class OrderMenuFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_order_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences("pref", Activity.MODE_PRIVATE);
        // A missing preference reads as false, which leaves the new-order button active.
        boolean isAgree = sp.getBoolean("midoi_kiyaku", false);

        if (isAgree) {
            // The button gets a disabled background, setEnabled(false) and no listener, so it
            // cannot navigate.
            view.findViewById(R.id.shinki_chumon_btn).setBackgroundResource(R.drawable.btn_inquire_menu_disabled);
            view.findViewById(R.id.shinki_chumon_btn).setEnabled(false);

            TextView msgView = view.findViewById(R.id.message);
            msgView.setText(R.string.order_format_download_unanswered_message);
        }
        else {
            // This is the only place the new-order button gets the listener.
            view.findViewById(R.id.shinki_chumon_btn).setOnClickListener(mListener);
        }

        /* ボタン */
        view.findViewById(R.id.shikiri_chumon_btn).setOnClickListener(mListener);
        // These buttons are wired in both cases, whatever the preference holds.
        view.findViewById(R.id.chumon_naiyo_change_btn).setOnClickListener(mListener);
        view.findViewById(R.id.chumon_delete_btn).setOnClickListener(mListener);
        view.findViewById(R.id.my_shohin_entry_btn).setOnClickListener(mListener);

        /* ログ */
        Intent intent = new Intent(activity, LogIntentService.class);
        // Logs the screen by its menu title through LogIntentService.
        intent.putExtra("screen_name", getString(R.string.activity_title_order_menu));
        activity.startService(intent);
    }


    // ボタン押下時のリスナ
    private View.OnClickListener mListener = view -> {

        // The field is created with the fragment, so the activity is looked up at click time; a
        // click after detach does nothing.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        // 遷移先画面の番号
        int next;
        // Each button maps to a fixed order screen. Any other view id returns
        // without navigating.
        switch (view.getId()) {
            case R.id.shikiri_chumon_btn:
                next = MainActivity.FRAGMENT_SHIKIRI_CHUMON;
                break;

            case R.id.chumon_naiyo_change_btn:
                next = MainActivity.FRAGMENT_CHUMON_NAIYO_CHANGE;
                break;

            case R.id.chumon_delete_btn:
                next = MainActivity.FRAGMENT_CHUMON_DELETE;
                break;

            case R.id.shinki_chumon_btn:
                next = MainActivity.FRAGMENT_SHINKI_CHUMON;
                break;

            case R.id.my_shohin_entry_btn:
                next = MainActivity.FRAGMENT_MY_SHOHIN_ENTRY;
                break;

            default:
                return;
        }

        // mFrameId comes from BaseFragment and is passed along with the chosen screen number.
        activity.changeFragment(mFrameId, next);
    };
}
