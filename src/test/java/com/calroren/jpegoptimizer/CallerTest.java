/*
 * Drives the caller mode, in which another app starts MainActivity with the boolean MDSCAN extra
 * and either a FILES array of paths or ClipData URIs. Each test makes two generated JPEGs,
 * launches with them, and hands the activity to saveBack. saveBack checks the caller mode's
 * screen, then that saving writes each optimized image over its own source file and ends with
 * RESULT_OK.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * Another app calls with the MDSCAN extra and gets its images back optimized.
 */
public class CallerTest extends AppTest {
    /** Checks the caller's mode, saves, and checks that the optimized images replaced the given ones. */
    static void saveBack(MainActivity activity, Uri... uris) throws Exception {
        // Exactly two files means the caller's images replaced whatever the list held before, such
        // as the image shared by an earlier launch.
        assertEquals(2, Document.getInstance().numFiles());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.action_share));
        // The save item must carry the done drawable; the check reads the resource id that the
        // icon was created from.
        assertEquals(R.drawable.done, shadowOf(menu.findItem(R.id.action_save).getIcon()).getCreatedFromResId());
        // SaveTest.optimized(i) gives the expected bytes of the i-th listed image; they are taken
        // before the save click.
        byte[][] optimized = {SaveTest.optimized(0), SaveTest.optimized(1)};
        shadowOf(activity).clickMenuItem(R.id.action_save);
        flush();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        for (int i = 0; i < 2; i++) {
            // Each source path must now hold exactly the optimized bytes, so the images go back in
            // place and not to new files.
            assertArrayEquals(optimized[i], Files.readAllBytes(new File(uris[i].getPath()).toPath()));
        }
    }

    @Test
    public void filePathsReplaceTheListAndAreWrittenBack() throws Exception {
        // A first launch with a plain share fills the list with old.jpg, so the caller launch
        // below has something to replace.
        launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, jpeg("old.jpg", 50, 50)));
        Uri a = jpeg("a.jpg", 100, 60), b = jpeg("b.jpg", 60, 100);
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN).putExtra("MDSCAN", true)
                .putExtra("FILES", new String[]{a.getPath(), b.getPath()}));
        saveBack(activity, a, b);
    }

    @Test
    public void clipDataUrisAreWrittenBackAndTheModeSurvivesRotation() throws Exception {
        Uri a = jpeg("a.jpg", 100, 60), b = jpeg("b.jpg", 60, 100);
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("MDSCAN", true);
        intent.setClipData(LoadTest.clip(a, b));
        // Built with a controller rather than launch(), so the same activity can be recreated as
        // on a rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        flush();
        // recreate() destroys and rebuilds the activity; saveBack then checks that the caller mode
        // and its two files are still there.
        controller.recreate();
        flush();
        saveBack(controller.get(), a, b);
    }
}
