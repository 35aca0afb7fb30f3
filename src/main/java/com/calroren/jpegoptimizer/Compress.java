/*
 * Writes one zip archive to a path fixed at construction, streaming each file in through
 * ImageFileUtils.copyStream and reporting any I/O failure as false.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip, one entry per file under its own name.
 */
public class Compress {
    private final File[] mFiles;
    private final String mZipPath;

    public Compress(File[] files, String zipPath) {
        mFiles = files;
        mZipPath = zipPath;
    }

    /**
     * True when the whole zip was written.
     */
    public boolean zip(Activity activity) {
        // Closing writes the zip's directory after return true; a failed close still ends in the
        // catch and returns false.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(mZipPath))) {
            for (File file : mFiles) {
                // Two files sharing a name throw ZipException, an IOException, so zip returns
                // false.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    ImageFileUtils.copyStream(in, out);
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
