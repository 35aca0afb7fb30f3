package com.calroren.jpegoptimizer;

import android.app.Activity;

/**
 * In-app purchases. This variant sells nothing (Customization.liteVersion is false and OptOutAds
 * opts out), so, like the no-ads AdsManager, it does nothing.
 */
public class InApp {
    public static void onCreate(Activity activity) {
    }
}
