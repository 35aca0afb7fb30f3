package com.calroren.jpegoptimizer;

import drm.LicenseService;

/**
 * The licence check at start: the activity is closed when the licence service refuses.
 */
public class HuaweiDRM {
    public static void check(final MainActivity activity) {
        LicenseService.check(activity, new LicenseService.Callback() {
            @Override
            public void onResult(boolean licensed) {
                if (!licensed) {
                    activity.processExit();
                }
            }
        });
    }
}
