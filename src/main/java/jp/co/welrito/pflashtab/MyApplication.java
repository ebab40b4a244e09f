/*
 * Attaches an AppLifecycle observer to the process lifecycle when the app starts, giving it the
 * same "pref" preferences that MainActivity uses for the session and saved frames.
 */
package jp.co.welrito.pflashtab;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ProcessLifecycleOwner;

import jp.co.welrito.pflashtab.utils.AppLifecycle;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycle(sharedPreferences));
    }

}
