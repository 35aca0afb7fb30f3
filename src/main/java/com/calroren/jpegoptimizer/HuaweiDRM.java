package com.calroren.jpegoptimizer;

import drm.LicenseService;

/**
 * The licence check at start: the service's answer is kept in GaussBlur's token store, and the
 * activity is closed when the service refuses.
 */
public class HuaweiDRM {
    public static void check(final MainActivity activity) {
        LicenseService.check(activity, new LicenseService.Callback() {
            @Override
            public void onResult(boolean licensed) {
                if (licensed) {
                    new GaussBlur().blur(activity);
                } else {
                    new GaussBlur().graham(activity);
                    activity.processExit();
                }
            }
        });
    }
}
