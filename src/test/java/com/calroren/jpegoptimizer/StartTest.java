/*
 * Checks a plain launcher start: the info line reports no files and the + hint, the save and share
 * actions exist, the refused licence check ends the activity, and GaussBlur.gauss(context, 0) goes
 * from true before launch to false after it.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {
    @Test
    public void launcherStartShowsEmptyListAndTheRefusedLicenceVoidsTheTokenAndEndsTheActivity() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5b1e9f07c2d84a63");
        // The token that an earlier licensed start leaves.
        new GaussBlur().blur(context);
        // The token is confirmed present before launch, so the false result at the end can only
        // come from this start.
        assertTrue(new GaussBlur().gauss(context, 0));
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Files loaded: 0\nPress + to load images", info(activity));
        assertNotNull(activity.findViewById(R.id.action_save));
        assertNotNull(activity.findViewById(R.id.action_share));
        // The activity ends itself during launch once the licence is refused, which is why it is
        // already finishing here.
        assertTrue(activity.isFinishing());
        assertFalse(new GaussBlur().gauss(context, 0));
    }
}
