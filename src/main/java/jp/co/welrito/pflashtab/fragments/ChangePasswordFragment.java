/*
 * Runs the change-password screen: it logs the screen view through LogIntentService, checks the
 * three password fields locally, then sends the change through the trade API client using ids
 * stored in the "pref" preferences. The asynchronous response re-enables the submit button and
 * then reports an error, sends the user to login, or saves the new password when saving is on and
 * returns to the menu.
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

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welrito.pflashtab.MainActivity;
import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.AppUtil;
import jp.co.welrito.pflashtab.utils.Items.ChangePasswordItem;
import jp.co.welrito.pflashtab.utils.api.ApiClient;
import jp.co.welrito.pflashtab.utils.api.ApiInterface;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // super runs first so mFrameId and the other fields are loaded before the listeners below
        // use them.
        super.onViewCreated(v, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        //操作ログ追加
        String apiTxt = getString(R.string.activity_title_change_password);
        // The screen title string is sent as the screen name for the operation log.
        Intent logService = new Intent(activity, LogIntentService.class);
        logService.putExtra("screen_name", apiTxt);
        activity.startService(logService);

        v.findViewById(R.id.edit_btn).setOnClickListener(mEditBtnListener);
        v.findViewById(R.id.cancel_btn).setOnClickListener(mCancelBtnListener);
    }

    /**
     * The listener is a field created with the fragment, but it calls getActivity and getView at
     * click time, so a detached fragment does nothing.
     */
    View.OnClickListener mEditBtnListener = v -> {
        MainActivity activity = (MainActivity) getActivity();
        View view = getView();
        if (activity == null || view == null) {
            return;
        }

        TextView errorView = view.findViewById(R.id.error);
        // Clearing the error first keeps an old message from showing beside a new result.
        errorView.setText("");

        SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        ApiInterface service = ApiClient.getTradeClient(activity).create(ApiInterface.class);

        String branchId = pref.getString("branch_id", "");
        String userId = pref.getString("user_id", "");
        String sessionId = pref.getString("session_id", "");
        String loginId = pref.getString("login_id", "");

        String oldPassword = ((TextView) view.findViewById(R.id.old_password)).getText().toString();
        String newPassword = ((TextView) view.findViewById(R.id.new_password)).getText().toString();
        String confirmPassword = ((TextView) view.findViewById(R.id.confirm_password)).getText().toString();

        // All three fields must be non-empty and the new and confirmation passwords must match
        // exactly; either failure shows a message and sends nothing.
        if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {
            TextView error = view.findViewById(R.id.error);
            error.setText(R.string.form_error_empty);
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            TextView error = view.findViewById(R.id.error);
            error.setText(R.string.form_error_miss_password);
            return;
        }

        // Disabling the button blocks a second submit while the call is pending; both callbacks
        // enable it again.
        view.findViewById(R.id.edit_btn).setEnabled(false);
        // Branch, user, session and login ids come from the preferences, as empty strings when
        // missing.
        Call<ChangePasswordItem> call = service.changePassword(branchId, userId, sessionId, "1", loginId, oldPassword, newPassword);
        call.enqueue(new Callback<ChangePasswordItem>() {
            @Override
            public void onResponse(Call<ChangePasswordItem> call, Response<ChangePasswordItem> response) {
                // Activity and view are fetched again because the fragment may have been detached
                // while the request ran.
                MainActivity activity = (MainActivity) getActivity();
                View view = getView();
                if (activity == null || view == null || getContext() == null) {
                    return;
                }
                view.findViewById(R.id.edit_btn).setEnabled(true);

                // A 500 status is reported as a server error; any other response without a parsed
                // body falls to the network error below.
                if (response.code() == 500) {
                    showToast(activity,getString(R.string.toast_server_error));
                    return;
                }

                if (response.body() == null) {
                    showToast(activity,getString(R.string.toast_network_error));
                    return;
                }

                // A failed status with no message switches to the login screen, as logout does. A
                // failed status with a message shows it inline.
                if (!response.body().isStatus()) {
                    if (StringUtils.isEmpty(response.body().getMessage())) {
                        Bundle args = new Bundle();
                        args.putInt(BaseFragment.ARGS_FUNC_ID, MainActivity.FRAGMENT_CHANGE_PASSWORD);
                        activity.changeFragment(mFrameId, MainActivity.FRAGMENT_INQUIRE_LOGIN, args);
                    } else {
                        TextView error = view.findViewById(R.id.error);
                        error.setText(response.body().getMessage());
                    }
                    return;
                }

                //パスワード保存処理
                if (pref.getBoolean("save_password", false)) {
                    SharedPreferences.Editor edit = pref.edit();
                    String encryptPassword = AppUtil.getEncrypt(getContext(), newPassword);
                    edit.putString("password", encryptPassword);
                    edit.apply();
                }

                // On success this returns to the menu and then shows the toast.
                activity.changeFragment(mFrameId, MainActivity.FRAGMENT_MENU);

                showToast(activity,getString(R.string.toast_change_password));
            }

            @Override
            public void onFailure(Call<ChangePasswordItem> call, Throwable t) {
                // A transport failure re-enables the button and reports a network error without
                // changing screens.
                MainActivity activity = (MainActivity) getActivity();
                View view = getView();
                if (activity == null || view == null) {
                    return;
                }
                view.findViewById(R.id.edit_btn).setEnabled(true);

                showToast(activity,getString(R.string.toast_network_error));
            }
        });
    };

    View.OnClickListener mCancelBtnListener = v -> {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        // Cancel returns to the same menu as a successful change.
        activity.changeFragment(mFrameId, MainActivity.FRAGMENT_MENU);
    };
}
