package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void launcherStartShowsEmptyListAndTheRefusedLicenceEndsTheActivity() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Files loaded: 0\nPress + to load images", info(activity));
        assertNotNull(activity.findViewById(R.id.action_save));
        assertNotNull(activity.findViewById(R.id.action_share));
        assertTrue(activity.isFinishing());
    }
}
