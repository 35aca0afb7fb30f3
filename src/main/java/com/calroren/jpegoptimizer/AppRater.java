package com.calroren.jpegoptimizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a rating at Customization.appMarketAddress once the app has been launched often
 * enough over enough days. The counters live in the "apprater" preferences file.
 */
public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches

    /**
     * Each call counts as one launch. Once rate or no has been chosen, nothing is counted or shown.
     */
    public static void app_launched(MainActivity context) {
        if (Customization.appMarketAddress == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false))
            return;

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT &&
                System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, editor);
        }
        editor.commit();
    }

    /**
     * Rate opens the store page and no stops the prompt; later stores nothing, so it comes back
     * at a later launch.
     */
    public static void showRateDialog(final MainActivity context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ratedlgtitle);
        builder.setMessage(R.string.ratemsg);
        builder.setPositiveButton(R.string.ratedlgtitle, (dialog, which) -> {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Customization.appMarketAddress)));
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        });
        builder.setNeutralButton(R.string.later, null);
        builder.setNegativeButton(R.string.norate, (dialog, which) -> {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        });
        builder.show();
    }
}
