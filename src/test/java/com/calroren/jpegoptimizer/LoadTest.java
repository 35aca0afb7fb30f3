/*
 * Checks loading images into the Document from either picker behind the + button, from each form
 * of share intent, and with an unreadable file among good ones. Every route ends in the shared
 * Document singleton, which each case empties first because it outlives the activities. The checks
 * then read each file's optimized size and the info text that sums them up.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class LoadTest extends AppTest {
    static ClipData clip(Uri... uris) {
        // newRawUri takes the first URI with an empty label, and the rest are added as items. At
        // least one URI is needed, since uris[0] is read.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        return clip;
    }

    /** Picks two images with the + button, through the chosen picker, and returns the activity. */
    static MainActivity pick(int choice) throws Exception {
        Uri a = jpeg("a.jpg", 300, 200), b = jpeg("b.jpg", 200, 300);
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // The + button shows a dialog listing the pickers; choice is the list position that gets
        // clicked.
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        // Whichever picker was chosen, the reply carries the images as ClipData with two items.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.setClipData(clip(a, b));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        flush();
        return activity;
    }

    @Test
    public void bothPickersListAndOptimizeThePickedImages() throws Exception {
        for (int choice = 0; choice < 2; choice++) {
            // Empties the singleton so the second pass counts only its own images.
            Document.getInstance().removeAll();
            MainActivity activity = pick(choice);
            assertEquals(2, Document.getInstance().numFiles());
            assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
            long original = 0, optimized = 0;
            for (int i = 0; i < 2; i++) {
                JPEGFile file = Document.getInstance().getFile(i);
                // Each optimized file on disk must be non-empty and exactly as long as the
                // recorded compressed size.
                assertTrue(new File(file.getCompressedImagePath()).length() == file.getcompressedSize() && file.getcompressedSize() > 0);
                original += new File(activity.getExternalFilesDir(null), i == 0 ? "a.jpg" : "b.jpg").length();
                optimized += file.getcompressedSize();
            }
            // The sizes line shows the total source size over the total optimized size, each
            // formatted by ImageFileUtils.getSizeString.
            assertEquals("Files loaded: 2\nOutput size: not limited\nSizes: " + ImageFileUtils.getSizeString(original)
                    + "/" + ImageFileUtils.getSizeString(optimized), info(activity));
        }
    }

    @Test
    public void everyShareFormIsListed() throws Exception {
        Uri a = jpeg("a.jpg", 100, 80), b = jpeg("b.jpg", 80, 100);
        // The four forms are: one stream, a single send with only ClipData, a stream list, and a
        // multiple send with only ClipData.
        Intent[] shares = {
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, a),
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"),
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(a, b))),
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"),
        };
        shares[1].setClipData(clip(a, b));
        shares[3].setClipData(clip(a, b));
        // Only the first form carries one image; both ClipData forms must yield their two items.
        int[] expected = {1, 2, 2, 2};
        for (int i = 0; i < shares.length; i++) {
            Document.getInstance().removeAll();
            launch(shares[i]);
            assertEquals(expected[i], Document.getInstance().numFiles());
            for (int j = 0; j < expected[i]; j++) {
                assertTrue(Document.getInstance().getFile(j).getcompressedSize() > 0);
            }
        }
    }

    @Test
    public void anUnreadableImageShowsTheErrorAndNothingCrashes() throws Exception {
        File broken = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain text in a .jpg file, so decoding it fails.
            out.write("not an image".getBytes());
        }
        Uri good = jpeg("good.jpg", 60, 40);
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(broken), good))));
        // The failure is shown as a toast, and loading goes on with the next image.
        assertEquals("Can't read the image", ShadowToast.getTextOfLatestToast());
        // The broken image stays in the list with a compressed size of 0, while the good one is
        // optimized.
        assertEquals(0, Document.getInstance().getFile(0).getcompressedSize());
        assertTrue(Document.getInstance().getFile(1).getcompressedSize() > 0);
        // No total of the optimized sizes while one is missing.
        assertTrue(info(activity), info(activity).startsWith("Files loaded: 2\n") && info(activity).endsWith("/"));
    }
}
