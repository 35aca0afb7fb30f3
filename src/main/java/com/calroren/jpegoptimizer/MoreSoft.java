/*
 * Counts calls to app_stoped in a private preference file named moresoft and, from the third call
 * on, once a day has passed since the first recorded call, asks whether to open
 * Customization.moreSoftMarketAddress. One editor carries the counter and the first-call time, is
 * committed by app_stoped, and is handed to showMoreSoftDialog, whose yes and no buttons put the
 * stop flag into it and commit again.
 */
package com.calroren.jpegoptimizer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class MoreSoft {
    private static final int DAYS_UNTIL_PROMPT = 1;//Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    /**
     * Each call counts as one launch. With no market address set, or once yes or no has stopped the
     * prompt, nothing is counted or shown.
     */
    public static void app_stoped(MainActivity context, boolean force) {
        if (Customization.moreSoftMarketAddress == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("moresoft", Context.MODE_PRIVATE);
        boolean dontShowAgain = prefs.getBoolean("ms_dontshowagain", false);
        if (dontShowAgain)
            return;

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("ms_launch_count", 0) + 1;
        editor.putLong("ms_launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("ms_date_firstlaunch", 0);

        // Both limits must hold: with the constants at 3 and 1, the third and later calls prompt
        // only if at least a day has passed since the first call.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // One day is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, which still fits in int before
            // widening to long.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showMoreSoftDialog(context, editor, force);
            }
        }

        // Stored only while still absent, so later calls keep measuring from the first one.
        if (date_firstLaunch == 0) {
            editor.putLong("ms_date_firstlaunch", System.currentTimeMillis());
        }
        editor.commit();
    }

    public static void showMoreSoftDialog(final MainActivity context,
                                          final SharedPreferences.Editor editor,
                                          boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.askmoresoft));
        builder.setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // If no app can handle the address, the exception is swallowed before the stop
                    // flag is written, so the prompt returns on later calls.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(Customization.moreSoftMarketAddress)));
                    if (editor != null) {
                        editor.putBoolean("ms_dontshowagain", true);
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Later writes nothing, so with the count already past the limit the dialog shows again on
        // the next call.
        builder.setNeutralButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(context.getString(R.string.norate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {

                    if (editor != null) {
                        editor.putBoolean("ms_dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        builder.show();
    }


}
