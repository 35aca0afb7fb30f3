/*
 * Hides the opt-out button in the given activity's layout, and reports every context as opted out
 * of ads.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class OptOutAds {
    public static void prepareButton(Activity activity) {
        activity.findViewById(R.id.opt_out_pro).setVisibility(View.INVISIBLE);

    }

    public static boolean isOptOut(Context context) {
        return true;
    }
}
