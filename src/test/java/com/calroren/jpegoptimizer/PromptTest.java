package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PromptTest extends AppTest {
    static final long DAYS = 24L * 60 * 60 * 1000;

    static Intent started(MainActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsMailSupportShowAboutAndOpenThePages() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Intent mail = started(activity, R.id.action_support);
        assertEquals("mailto:support@publisher.example", mail.getDataString());
        assertEquals("JPEG Optimizer 1.1.21", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.vendor.example/appprivacypolicy", started(activity, R.id.action_privacypolicy).getDataString());
        assertEquals("https://www.vendor.example/appeula", started(activity, R.id.action_licenseagreement).getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals("1.1.21", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version)).getText().toString());
    }

    /** Presses a button of the prompt that the step shows, and tells whether it asks no more. */
    static boolean answer(String file, String stop, Runnable step, int button, String opens) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
        step.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        flush();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(opens, next == null ? null : next.getDataString());
        return prefs.getBoolean(stop, false);
    }

    @Test
    public void ratingPromptAfterEnoughLaunchesAndDays() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAYS).commit();
        Runnable start = () -> launch(new Intent(Intent.ACTION_MAIN));
        assertFalse(answer("apprater", "dontshowagain", start, AlertDialog.BUTTON_NEUTRAL, null));
        assertTrue(answer("apprater", "dontshowagain", start, AlertDialog.BUTTON_NEGATIVE, null));
        prefs.edit().putBoolean("dontshowagain", false).commit();
        assertTrue(answer("apprater", "dontshowagain", start, AlertDialog.BUTTON_POSITIVE, "market://details?id=com.calroren.jpegoptimizerpro"));
        ShadowDialog.reset();
        launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsPromptAfterEnoughStops() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("moresoft", Context.MODE_PRIVATE);
        prefs.edit().putLong("ms_launch_count", 5).putLong("ms_date_firstlaunch", System.currentTimeMillis() - 2 * DAYS).commit();
        Runnable stop = () -> Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop();
        assertFalse(answer("moresoft", "ms_dontshowagain", stop, AlertDialog.BUTTON_NEUTRAL, null));
        assertTrue(answer("moresoft", "ms_dontshowagain", stop, AlertDialog.BUTTON_NEGATIVE, null));
        prefs.edit().putBoolean("ms_dontshowagain", false).commit();
        assertTrue(answer("moresoft", "ms_dontshowagain", stop, AlertDialog.BUTTON_POSITIVE, "market://search?q=pub:Sample Publisher"));
        ShadowDialog.reset();
        stop.run();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeniedStoragePermissionShowsTheError() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.onRequestPermissionsResult(RequestPermissions.RC_HANDLE_OPENIMAGE_PERM,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Permission denied: the app can't work with your images", message.getText().toString());
    }

    @Test
    public void eachMarketHasItsAddresses() {
        String[][] expected = {
                {"GOOGLE_PLAY", "market://details?id=com.calroren.jpegoptimizerpro", "market://search?q=pub:Sample Publisher"},
                {"SAMSUNG_APPS", "samsungapps://ProductDetail/com.calroren.jpegoptimizerpro", "samsungapps://SellerDetail/YOUR_SAMSUNG_SELLER_ID"},
                {"AMAZON", "http://www.amazon.com/gp/mas/dl/android?p=com.calroren.jpegoptimizerpro", "http://www.amazon.com/gp/mas/dl/android?p=com.calroren.jpegoptimizer&showAll=1"},
                {"SLIDE_ME", "sam://details?id=com.calroren.jpegoptimizerpro", "sam://search?q=pub:Sample Publisher"},
                {"NO_MARKET", null, null},
        };
        try {
            for (String[] market : expected) {
                Customization.CUR_MARKET = Customization.Markets.valueOf(market[0]);
                new Customization();
                assertEquals(market[1], Customization.appMarketAddress);
                assertEquals(market[2], Customization.moreSoftMarketAddress);
            }
        } finally {
            Customization.CUR_MARKET = Customization.Markets.GOOGLE_PLAY;
            new Customization();
        }
    }

    @Test
    public void licenceTokenIsValidAfterBlurAndNotAfterGraham() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5b1e9f07c2d84a63");
        GaussBlur blur = new GaussBlur();
        assertFalse(blur.gauss(context, 0));
        blur.blur(context);
        assertTrue(blur.gauss(context, 0));
        blur.graham(context);
        assertFalse(blur.gauss(context, 0));
    }
}
