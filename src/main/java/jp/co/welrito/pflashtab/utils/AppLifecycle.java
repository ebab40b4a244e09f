/*
 * Clears the stored session_id by writing an empty string each time the observed lifecycle reaches
 * ON_START, so a return to the foreground leaves no session id in the preferences.
 */
package jp.co.welrito.pflashtab.utils;

import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * フォアグラウンドへ復帰時にsession_idを初期化
 */
public class AppLifecycle implements LifecycleObserver {
    private SharedPreferences mPref;
    public AppLifecycle(SharedPreferences pref)  {
        this.mPref = pref;
    }

    /**
     * Annotation-based callback; it only fires after this object is added as an observer to a
     * Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString("session_id", "");
        editor.apply();
    }
}
