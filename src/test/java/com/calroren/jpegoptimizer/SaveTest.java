/*
 * Robolectric tests for saving optimized JPEGs: each test launches MainActivity with shared images
 * through withImages, drives the save popup through choose, and compares the written bytes with
 * the compressed file that the Document holds for each entry. Gallery saves are caught by
 * registering an output stream on the shadow content resolver before the save runs, and folder
 * saves are read back from disk under FolderProvider.base. The tests also cover the folder
 * dialog's effect on Prefs, a save that outlives the deletion of its card, and the toasts for
 * success, lost access and a failed write.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class SaveTest extends AppTest {
    /**
     * Shares n generated JPEGs in one SEND_MULTIPLE intent, named photo0.jpg, photo1.jpg and so
     * on, with the second jpeg argument growing by 40 per image (120, 160, ...) so that no two
     * images are alike.
     */
    static MainActivity withImages(int n) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < n; i++) uris.add(jpeg("photo" + i + ".jpg", 120 + i * 40, 90));
        return launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    }

    /**
     * Reads the compressed file that the Document keeps for entry i, which is the byte content
     * every save is expected to write.
     */
    static byte[] optimized(int i) throws Exception {
        return Files.readAllBytes(new File(Document.getInstance().getFile(i).getCompressedImagePath()).toPath());
    }

    /** The save popup's item, as the popup hands it to the activity. */
    static void choose(MainActivity activity, int item) {
        // flush runs right after the click so the caller can assert on the outcome as soon as
        // choose returns.
        activity.onMenuItemClick(new RoboMenuItem(item));
        flush();
    }

    /** Saves the JPEGs from the save popup into the gallery and returns what the first one wrote. */
    static byte[] savedToGallery(MainActivity activity) {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The next insert's URI: the resolver numbers its inserts from 1.
        String id = String.valueOf(resolver.getInsertStatements().size() + 1);
        // With the stream registered for that URI before the save, the app's write to the first
        // inserted image lands in written, so only the first image's bytes are returned.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), written);
        // The toolbar's save item opens the popup, and choose then picks its JPEG entry.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        choose(activity, R.id.save_jpg);
        return written.toByteArray();
    }

    @Test
    public void jpegsGoToTheGalleryFolderNamedInTheDialog() throws Exception {
        MainActivity activity = withImages(1);
        choose(activity, R.id.jpeg_folder);
        // The folder name typed below contains a colon, which the save is expected to turn into an
        // underscore, giving Pictures/Trip_ 2024.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.gallery_location)).setText("Trip: 2024");
        ok(dialog);

        assertArrayEquals(optimized(0), savedToGallery(activity));
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The first insert's RELATIVE_PATH carries the gallery folder, and the toast repeats it
        // with the file name appended.
        assertEquals("Pictures/Trip_ 2024", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Saved: Pictures/Trip_ 2024/photo0.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveWritesTheImageItWasPressedForThoughItsCardIsDeletedMeanwhile() throws Exception {
        MainActivity activity = withImages(1);
        byte[] photo = optimized(0);
        // The background thread waits until the card is deleted, after the save has started.
        CountDownLatch hold = new CountDownLatch(1);
        new MyAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        // The posted runnable runs on the main looper once savedToGallery has pressed save,
        // deletes the only card, then releases the latch, so the deletion falls between the start
        // of the save and its write.
        new Handler(Looper.getMainLooper()).post(() -> {
            ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.delete).performClick();
            hold.countDown();
        });
        // photo was read before the deletion, so equal bytes show that the save kept the image it
        // was started for.
        assertArrayEquals(photo, savedToGallery(activity));
    }

    @Test
    public void jpegsGoToTheFolderChosenInTheDialog() throws Exception {
        // Saves into this tree are read back below from FolderProvider.base/picked.
        Uri tree = FolderProvider.tree();
        MainActivity activity = withImages(2);
        choose(activity, R.id.jpeg_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The out-of-gallery option asks for a folder, reply answers that OPEN_DOCUMENT_TREE
        // request with tree, and the dialog then shows the folder's name, picked.
        dialog.findViewById(R.id.outOfGalleryRadioButton).performClick();
        reply(activity, Intent.ACTION_OPEN_DOCUMENT_TREE, tree);
        assertEquals("picked", ((TextView) dialog.findViewById(R.id.other_location_text)).getText().toString());
        ok(dialog);
        // Confirming the dialog stores the chosen tree as the JPEG folder used by the save below.
        assertEquals(tree, Prefs.getJPEGDir(activity));

        choose(activity, R.id.save_jpg);
        assertArrayEquals(optimized(0), Files.readAllBytes(new File(FolderProvider.base, "picked/photo0.jpg").toPath()));
        assertArrayEquals(optimized(1), Files.readAllBytes(new File(FolderProvider.base, "picked/photo1.jpg").toPath()));
        // With two images the toast names only the last one written, photo1.jpg, and gives no
        // folder path.
        assertEquals("Saved: photo1.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderWhoseAccessIsGoneIsAskedForAgainThenSavedInto() throws Exception {
        Uri tree = FolderProvider.tree();
        MainActivity activity = withImages(1);
        // The folder is stored without a persistable permission being taken, so the save finds no
        // access and asks for the folder again.
        Prefs.setJPEGDir(activity, tree);
        choose(activity, R.id.save_jpg);
        assertEquals("No access to the JPEG folder, please choose it again", ShadowToast.getTextOfLatestToast());
        // Answering the renewed folder request finishes the pending save without a second press.
        reply(activity, Intent.ACTION_OPEN_DOCUMENT_TREE, tree);
        assertArrayEquals(optimized(0), Files.readAllBytes(new File(FolderProvider.base, "picked/photo0.jpg").toPath()));
    }

    @Test
    public void aFolderThatCanNotBeWrittenGivesTheSaveError() throws Exception {
        MainActivity activity = withImages(1);
        // Write permission is taken on this tree below, so the save passes the access check seen
        // in the test above and fails only at the write, which gives the generic error toast.
        Uri gone = DocumentsContract.buildTreeDocumentUri("gone.documents", "x");
        Prefs.setJPEGDir(activity, gone);
        activity.getContentResolver().takePersistableUriPermission(gone, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        choose(activity, R.id.save_jpg);
        assertEquals("Error while saving", ShadowToast.getTextOfLatestToast());
    }
}
