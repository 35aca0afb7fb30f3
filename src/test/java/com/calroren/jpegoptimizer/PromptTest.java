/*
 * Checks the menu items that leave the app, the rating and more-apps prompts, the storage
 * permission flow of the + button, and the store addresses for each market. The prompts keep their
 * counters and stop flags in the apprater and moresoft preference files. The tests preset those
 * values so that a prompt is due, press each button through answer, and read back whether the flag
 * now stops the prompt. Build.VERSION.SDK_INT and Customization.CUR_MARKET are static, so the
 * tests that change them put them back in finally blocks.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class PromptTest extends AppTest {
    /**
     * Milliseconds in a day: 24*60*60*1000 = 86,400,000.
     */
    static final long DAYS = 24L * 60 * 60 * 1000;

    static Intent started(MainActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // Null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsMailSupportShowAboutAndOpenThePages() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Intent mail = started(activity, R.id.action_support);
        // Support opens a mailto intent whose subject names the app and its version.
        assertEquals("mailto:support@publisher.example", mail.getDataString());
        assertEquals("JPEG Optimizer 1.1.21", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.vendor.example/appprivacypolicy", started(activity, R.id.action_privacypolicy).getDataString());
        assertEquals("https://www.vendor.example/appeula", started(activity, R.id.action_licenseagreement).getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // About shows a dialog whose version view is checked.
        assertEquals("1.1.21", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version)).getText().toString());
    }

    /** Presses a button of the prompt that the step shows, and tells whether it asks no more. */
    static boolean answer(String file, String stop, Runnable step, int button, String opens) {
        // Fetched before the step runs; the flag is read from it once the button has been pressed.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
        step.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        flush();
        // The started activity is looked up on the application; null means the button opened
        // nothing.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(opens, next == null ? null : next.getDataString());
        // The stop flag counts as false when it was never written.
        return prefs.getBoolean(stop, false);
    }

    @Test
    public void ratingPromptAfterEnoughLaunchesAndDays() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Six launches and a first launch four days ago make the prompt due on the next launch.
        prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAYS).commit();
        Runnable start = () -> launch(new Intent(Intent.ACTION_MAIN));
        // The neutral button leaves the prompt on, and the negative one turns it off.
        assertFalse(answer("apprater", "dontshowagain", start, AlertDialog.BUTTON_NEUTRAL, null));
        assertTrue(answer("apprater", "dontshowagain", start, AlertDialog.BUTTON_NEGATIVE, null));
        // Clearing the flag lets the positive button be tried; it opens the store page and also
        // stops the prompt.
        prefs.edit().putBoolean("dontshowagain", false).commit();
        assertTrue(answer("apprater", "dontshowagain", start, AlertDialog.BUTTON_POSITIVE, "market://details?id=com.calroren.jpegoptimizerpro"));
        ShadowDialog.reset();
        // With the flag set, a fresh launch shows no dialog at all.
        launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsPromptAfterEnoughStops() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("moresoft", Context.MODE_PRIVATE);
        // Here the counters are preset for the more-apps prompt, which comes when the activity
        // stops rather than when it starts.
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
    public void theStorageRequestOfPlusShowsTheErrorWhenDeniedAndThePickersWhenGranted() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing API level 32 puts the app on the runtime storage permission path; the real value
        // is restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
            activity.findViewById(R.id.fab).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
            // Denying both requested permissions shows the error dialog.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("Permission denied: the app can't work with your images", message.getText().toString());

            // Once a rationale is wanted, the + button shows a snackbar instead of asking again,
            // so the last request stays the same object.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
            activity.findViewById(R.id.fab).performClick();
            flush();
            assertSame(request, shadowOf(activity).getLastRequestedPermission());
            // The snackbar's action makes a new permission request.
            activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
            assertNotSame(request, again);
            int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
            activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, granted);
            // Granting opens the picker list with its two choices.
            assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

            // The overlay settings come back without the overlay right: only the error shows.
            activity.onRequestPermissionsResult(RequestPermissions.RC_HANDLE_ALERT_WINDOW_PERM, new String[0], new int[0]);
            // The overlay request code with empty arrays must lead to the same error dialog.
            message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("Permission denied: the app can't work with your images", message.getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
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
                // Each pass sets the market and builds a Customization, whose constructor fills
                // the two static addresses for that market; for the no-market case both stay null.
                Customization.CUR_MARKET = Customization.Markets.valueOf(market[0]);
                new Customization();
                assertEquals(market[1], Customization.appMarketAddress);
                assertEquals(market[2], Customization.moreSoftMarketAddress);
            }
        } finally {
            // Puts the first row's market back and rebuilds the addresses, so later tests see its
            // values.
            Customization.CUR_MARKET = Customization.Markets.GOOGLE_PLAY;
            new Customization();
        }
    }
}
