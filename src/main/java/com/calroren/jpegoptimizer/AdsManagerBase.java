package com.calroren.jpegoptimizer;

import android.app.Activity;

/**
 * What an ads variant does at each step of the activity's life.
 */
public abstract class AdsManagerBase {
    /**
     * Implemented by an activity that has work to do once an interstitial has closed.
     */
    public interface AfterInterstitial {
        void afterInterstitial(Activity activity);
    }

    abstract void onCreate(Activity activity);

    abstract void onStart(Activity activity);

    abstract void onStop(Activity activity);

    abstract void onPause(Activity activity);

    abstract void onResume(Activity activity);

    abstract void onDestroy(Activity activity);

    abstract void showInterstitial(Activity activity);
}
