/*
 * Hides the ad placeholder view when the activity is created. Every other lifecycle hook does
 * nothing, and the interstitial request goes straight to the activity's post-interstitial callback
 * without showing anything.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.view.View;

public class AdsManager extends AdsManagerBase {
    @Override
    void onCreate(Activity activity) {
        // The placeholder may be missing from some layouts, so it is only hidden when found.
        View adsplace = activity.findViewById(R.id.adsplace);
        if(adsplace != null){
            adsplace.setVisibility(View.GONE);
        }
    }

    @Override
    void onStart(Activity activity) {

    }

    @Override
    void onStop(Activity activity) {

    }

    @Override
    void onPause(Activity activity) {

    }

    @Override
    void onResume(Activity activity) {

    }

    @Override
    void onDestroy(Activity activity) {

    }

    @Override
    void showInterstitial(Activity activity) {
        // Activities that don't implement AfterInterstitial get no callback, so any flow waiting
        // for it stops here.
        if(activity instanceof AfterInterstitial){
            ((AfterInterstitial)activity).afterInterstitial(activity);
        }
    }

}
