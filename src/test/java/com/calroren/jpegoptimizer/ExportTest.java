/*
 * Exports two optimized images as a ZIP and as PDFs, plain or password-protected, both to a file
 * chosen in the document picker and through the share chooser. twoImages loads two same-named
 * images of different shapes, and SaveTest.choose picks the export from the save popup.
 * destination or shared then hands over the output, and assertZip or assertPages check it.
 */
package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExportTest extends AppTest {
    /** Two images of different aspect ratios and one name, from two folders, loaded from a share. */
    static MainActivity twoImages() throws Exception {
        // The first image is moved into the cache folder, so both inputs are named photo.jpg but
        // come from different folders.
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        assertTrue(new File(jpeg("photo.jpg", 120, 90).getPath()).renameTo(first));
        return launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.fromFile(first), jpeg("photo.jpg", 90, 180)))));
    }

    /** Answers the document picker with a file of the test's. */
    static File destination(MainActivity activity, String name) {
        // The picker's reply points at a plain file, which the test can then open directly.
        File out = new File(activity.getExternalFilesDir(null), name);
        reply(activity, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(out));
        return out;
    }

    /** Opens what the share chooser's intent carries. */
    static InputStream shared(MainActivity activity, String type) throws Exception {
        // The started activity is the chooser; the send intent, with its type and stream, travels
        // in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, share.getType());
        return activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static void password(String password) {
        // The password dialog is the latest one shown; typing into it and pressing its OK starts
        // the export, and flush waits for that to finish.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.ok).performClick();
        flush();
    }

    static void assertZip(InputStream in) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (int i = 0; i < 2; i++) {
                ZipEntry entry = zip.getNextEntry();
                // Entries keep the images' order, and the second of the two equal names gets a "
                // (1)" suffix so both fit in one archive.
                assertEquals(i == 0 ? "photo.jpg" : "photo (1).jpg", entry.getName());
                assertArrayEquals(SaveTest.optimized(i), zip.readAllBytes());
            }
        }
    }

    static void assertPages(PDDocument pdf) throws Exception {
        assertEquals(2, pdf.getNumberOfPages());
        PDRectangle wide = pdf.getPage(0).getMediaBox(), tall = pdf.getPage(1).getMediaBox();
        // Each page keeps its image's aspect ratio within 8.27 by 11.69 inches at 72 points per
        // inch. The 120x90 image is wide, so its page is 8.27*72 = 595.44 wide and 595.44*90/120 =
        // 446.58 high. The 90x180 image is tall, so its page is 11.69*72 = 841.68 high and
        // 841.68*90/180 = 420.84 wide.
        assertEquals(8.27f * 72, wide.getWidth(), 0.01);
        assertEquals(8.27f * 72 * 90 / 120, wide.getHeight(), 0.01);
        assertEquals(11.69f * 72 * 90 / 180, tall.getWidth(), 0.01);
        assertEquals(11.69f * 72, tall.getHeight(), 0.01);
        // Closes the loaded document once its pages are checked, since the callers hand in a
        // freshly loaded one.
        pdf.close();
    }

    @Test
    public void zipHoldsBothOptimizedImages() throws Exception {
        MainActivity activity = twoImages();
        SaveTest.choose(activity, R.id.save_zip);
        assertZip(new FileInputStream(destination(activity, "a.zip")));
        SaveTest.choose(activity, R.id.share_zip);
        assertZip(shared(activity, "application/zip"));
    }

    @Test
    public void pdfHasAPageSizedForEachImage() throws Exception {
        MainActivity activity = twoImages();
        // PDFBox on Android needs its resources initialised with a context before documents are
        // loaded.
        PDFBoxResourceLoader.init(activity);
        SaveTest.choose(activity, R.id.save_pdf);
        assertPages(PDDocument.load(destination(activity, "a.pdf")));
        SaveTest.choose(activity, R.id.share_pdf);
        assertPages(PDDocument.load(shared(activity, "application/pdf")));
    }

    @Test
    public void encryptedPdfOpensOnlyWithItsPassword() throws Exception {
        MainActivity activity = twoImages();
        PDFBoxResourceLoader.init(activity);
        SaveTest.choose(activity, R.id.save_pdf_enc);
        password("secret");
        File pdf = destination(activity, "a.pdf");
        // Loading without the password fails, which shows the file is encrypted.
        assertThrows(InvalidPasswordException.class, () -> PDDocument.load(pdf));
        assertPages(PDDocument.load(pdf, "secret"));

        SaveTest.choose(activity, R.id.share_pdf_enc);
        // A non-ASCII password checks that it survives the dialog and the encryption unchanged.
        password("café");
        assertPages(PDDocument.load(shared(activity, "application/pdf"), "café"));

        // A write that fails is reported, and the document is closed.
        OutputStream closed = new FileOutputStream(new File(activity.getCacheDir(), "b.pdf"));
        // Closing the stream first makes the write inside save() fail.
        closed.close();
        PDFBoxWriter writer = new PDFBoxWriter(activity, false);
        assertThrows(IOException.class, () -> writer.save(closed, true));
        // After the failed save, the writer's underlying document must be closed, not left open.
        assertTrue(writer.mDocument.getDocument().isClosed());
    }
}
