package drm;

import android.app.Activity;

/**
 * STAND-IN for the app store's licence service, which can't be had here. It always refuses.
 */
public class LicenseService {
    public interface Callback {
        void onResult(boolean licensed);
    }

    public static void check(Activity activity, Callback callback) {
        callback.onResult(false);
    }
}
