/*
 * Shows the registration screen, sends its screen name to LogIntentService, and turns the user's
 * tap into the inherited auth-app call with the registration call type.
 */
package jp.co.welrito.pflashtab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.welrito.pflashtab.services.LogIntentService;
import jp.co.welrito.pflashtab.utils.AppUtil;

public class RegistrationActivity extends AuthAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        AppUtil.setPassAddStr(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(), LogIntentService.class);
        intent.putExtra("screen_name", getString(R.string.activity_title_registration));
        // startService returns at once, so onCreate does not wait for the log to be sent.
        startService(intent);
    }

    @Override
    public void OnClickCallAuth(View v) {
        callAuthAppByUser(CALL_TYPE_REGISTRATION);
    }
}
