/*
 * Follows one activity through a series of changes made in the parameters dialog and checks each
 * in the output files. params opens the dialog, lets the caller set its views and presses OK.
 * bounds reads an output's pixel size from the header alone, and savedMake reads the EXIF Make of
 * the first JPEG saved through the save popup.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

public class OptimizeTest extends AppTest {
    /** Opens the parameters dialog from the menu, lets change() set its views, and presses OK. */
    static void params(MainActivity activity, Consumer<AlertDialog> change) {
        shadowOf(activity).clickMenuItem(R.id.action_params);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        change.accept(dialog);
        ok(dialog);
    }

    /** Saves the JPEGs from the save popup and gives the Make that the first one's EXIF names. */
    static String savedMake(MainActivity activity) throws Exception {
        // ExifInterface returns null when the saved JPEG has no Make tag.
        return new ExifInterface(new ByteArrayInputStream(SaveTest.savedToGallery(activity))).getAttribute(ExifInterface.TAG_MAKE);
    }

    static int[] bounds(JPEGFile file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled in without a bitmap
        // being made.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getCompressedImagePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void eachParameterShowsInTheOutputAndAChangeReoptimizesAll() throws Exception {
        Uri big = jpeg("big.jpg", 1200, 800), small = jpeg("small.jpg", 300, 200);
        ExifInterface exif = new ExifInterface(big.getPath());
        // Only the big image gets a Make tag, written into its file before it is loaded.
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        exif.saveAttributes();
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(big, small))));
        JPEGFile a = Document.getInstance().getFile(0), b = Document.getInstance().getFile(1);
        assertEquals(Arrays.toString(new int[]{1200, 800}), Arrays.toString(bounds(a)));
        // With the default parameters the EXIF is not carried over to the saved JPEG.
        assertNull(savedMake(activity));
        long smoothed = a.getcompressedSize();

        params(activity, d -> ((CheckBox) d.findViewById(R.id.noisereduction)).setChecked(false));
        long noisy = a.getcompressedSize();
        // Turning noise reduction off must make the first output larger; the failure message shows
        // both sizes and the stored setting.
        assertTrue(noisy + " " + smoothed + " " + Prefs.getNoiseReduction(activity), noisy > smoothed);

        // Only preserve EXIF changed: stored, nothing re-optimized, and the saved JPEG has the EXIF.
        params(activity, d -> ((CheckBox) d.findViewById(R.id.preserveexif)).setChecked(true));
        // An unchanged size shows the image was not optimized again.
        assertEquals(noisy, a.getcompressedSize());
        assertEquals("TestCam", savedMake(activity));

        long bHigh = b.getcompressedSize();
        params(activity, d -> ((SeekBar) d.findViewById(R.id.quality_seek)).setProgress(45));
        // The test expects slider progress 45 to be stored as quality 50, and both outputs to
        // shrink.
        assertEquals(50, Prefs.getQuality(activity));
        assertTrue(a.getcompressedSize() < noisy && b.getcompressedSize() < bHigh);

        // Spinner entry 6 limits the output to 640x480, as the info text asserted below shows.
        params(activity, d -> ((Spinner) d.findViewById(R.id.sizes)).setSelection(6));
        // The 1200x800 image is scaled by 640/1200 to fit: 800*640/1200 = 426.7, rounded to 427.
        // The 300x200 image already fits and keeps its size.
        assertEquals(Arrays.toString(new int[]{640, 427}), Arrays.toString(bounds(a)));
        assertEquals(Arrays.toString(new int[]{300, 200}), Arrays.toString(bounds(b)));
        assertTrue(info(activity), info(activity).contains("Output size: 640x480"));

        params(activity, d -> {
            ((RadioGroup) d.findViewById(R.id.formatGroup)).check(R.id.webp);
            // With WebP chosen, the preserve-EXIF box is hidden but keeps its space.
            assertEquals(View.INVISIBLE, d.findViewById(R.id.preserveexif).getVisibility());
        });
        byte[] head = new byte[12];
        try (FileInputStream in = new FileInputStream(a.getCompressedImagePath())) {
            in.read(head);
        }
        // A WebP file starts with RIFF in bytes 0 to 3 and WEBP in bytes 8 to 11; bytes 4 to 7
        // hold a size.
        assertEquals("RIFF", new String(head, 0, 4));
        assertEquals("WEBP", new String(head, 8, 4));
    }
}
