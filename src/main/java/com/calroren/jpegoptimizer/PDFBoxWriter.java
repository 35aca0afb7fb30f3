/*
 * Builds a PDF with PdfBox-Android, one JPEG per page, taking sizes in inches and converting them
 * to PDF points at 72 per inch. Calls go constructor, then startPage, addJPEG and endPage for each
 * page, then save once. save writes and closes the document, so the writer cannot be reused
 * afterwards. When encrypting, the password is read through PDFUtils.loadPassword rather than
 * passed in.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PDFBoxWriter {
    Activity mParent;
    PDDocument mDocument;
    PDPage mPage;
    PDPageContentStream mContentStream;
    PDFont mFont;
    boolean mfText;
    String mGsName;

    public PDFBoxWriter(Activity context, boolean useTempFile) {
        mParent = context;
        PDFBoxResourceLoader.init(context.getApplicationContext());

        // Temp-file mode keeps PdfBox's buffers in the external cache directory instead of heap
        // memory.
        if (useTempFile)
            mDocument = new PDDocument(MemoryUsageSetting.setupTempFileOnly().setTempDir(context.getExternalCacheDir()));
        else
            mDocument = new PDDocument();
        mFont = null;
    }

    public void startPage(Activity context, float width, float height) throws IOException {
        // For example, 8.27 × 11.69 inches becomes 595.44 × 841.68 points.
        mPage = new PDPage(new PDRectangle(
                0,
                0,
                width * 72f,
                height * 72f
        ));
        mDocument.addPage(mPage);
        // A fresh content stream that replaces rather than appends and is left uncompressed;
        // endPage must close it before the next page starts.
        mContentStream = new PDPageContentStream(mDocument, mPage, false, false);
    }

    public void endPage() throws IOException {
        mContentStream.close();
    }

    public void addJPEG(float x, float y, float width, float height, String path) throws IOException {
        File jpegFile = new File(path);
        FileInputStream in = new FileInputStream(jpegFile);
        // The JPEG bytes are embedded as they are, without decoding and re-encoding the image.
        PDImageXObject ximage = JPEGFactory.createFromStream(mDocument, in);
        in.close();
        mContentStream.drawImage(ximage,
                x * 72f, y * 72f,
                width * 72f, height * 72f);
    }

    public void save(OutputStream os, boolean encrypt) throws IOException {
        if (encrypt) {
            String cryptPass = PDFUtils.loadPassword(mParent);
            AccessPermission ap = new AccessPermission();

            // The loaded password becomes the user password, so it is required to open the saved
            // file; an unchanged AccessPermission grants every permission.
            final StandardProtectionPolicy spp = new StandardProtectionPolicy("", cryptPass, ap);
            // define the length of the encryption key.
            final int keyLength = 128;
            spp.setEncryptionKeyLength(keyLength);
            spp.setPermissions(ap);
            try {
                mDocument.protect(spp);
                mDocument.save(os);
                mDocument.close();
            } catch (IOException e) {
                mDocument.close();
                throw e;
            }
        } else {
            mDocument.save(os);
            mDocument.close();
        }
    }

    private String loadPassword() {
        return "hren";
    }

    private void savePassword(String pass) {

    }
}
