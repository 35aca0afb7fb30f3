/*
 * Checks what the list offers for finished images: sharing the optimized JPEGs through the share
 * chooser, and each card's image and delete controls. SaveTest.withImages supplies an activity
 * with loaded images, and read() pulls a URI's bytes through the activity's content resolver so
 * they can be matched against SaveTest.optimized.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;

public class CardTest extends AppTest {
    /**
     * Reads every byte behind the URI; try-with-resources closes the stream even if reading fails.
     */
    static byte[] read(MainActivity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void shareJpegsSendsOneImageOrSeveral() throws Exception {
        MainActivity one = SaveTest.withImages(1);
        shadowOf(one).clickMenuItem(R.id.action_share);
        SaveTest.choose(one, R.id.share_jpg);
        // The started activity is the chooser; the actual send intent travels in its EXTRA_INTENT.
        Intent send = shadowOf(one).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertArrayEquals(SaveTest.optimized(0), read(one, send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // Emptying the Document singleton keeps the first activity's image out of the two-image
        // case.
        Document.getInstance().removeAll();
        MainActivity two = SaveTest.withImages(2);
        SaveTest.choose(two, R.id.share_jpg);
        send = shadowOf(two).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With two images the send becomes ACTION_SEND_MULTIPLE and EXTRA_STREAM becomes a list;
        // index 1 is the second image.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(SaveTest.optimized(1), read(two, uris.get(1)));
    }

    @Test
    public void aCardOpensItsImageInAViewerAndDeletesIt() throws Exception {
        MainActivity activity = SaveTest.withImages(2);
        View card = ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(0);
        card.findViewById(R.id.image).performClick();
        // Tapping the picture starts a viewer for a result, with the optimized image as its data.
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(SaveTest.optimized(0), read(activity, view.getData()));

        card.findViewById(R.id.delete).performClick();
        assertEquals(1, Document.getInstance().numFiles());
        assertEquals("photo1.jpg", Document.getInstance().getFile(0).getName());
        // The info text is rebuilt for the one remaining file.
        assertEquals("Files loaded: 1\nOutput size: not limited", info(activity));
    }
}
