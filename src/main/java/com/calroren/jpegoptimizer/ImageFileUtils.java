package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageFileUtils {

    /**
     * What the activity that loads and saves images is told.
     */
    public interface Callbacks {
        void onMultiplePicturesTaken();

        void onPictureTaken(boolean processTag);

        void startCompress(int position);

        void stopCompress(int position);

        void onFileDeleted(int position);

        void onFilesSaved(String msg);

        boolean fromMDScan();

        boolean useUri();
    }

    /**
     * Offers the two pickers: the gallery's (results go to loadUris) and the documents one
     * (results go to ProcessResult).
     */
    public static void getImage(final Activity activity) {
        final MainActivity main = (MainActivity) activity;
        CharSequence[] choices = {activity.getString(R.string.picker_gallery), activity.getString(R.string.picker_files)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.selectpicture)
                .setItems(choices, (dialog, which) -> {
                    if (which == 0) {
                        main.galleryLauncher.launch("image/*");
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        main.filesActivityResultLauncher.launch(intent);
                    }
                })
                .show();
    }

    /**
     * Loads the URIs of a picker's result: its clip data, or else its data.
     */
    public static void ProcessResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        loadUris(activity, uris, null);
    }

    public static void loadUris(Activity activity, List<Uri> uris, View view) {
        RequestPermissions.requestOpenImageListPermission(activity, view, uris.toArray(new Uri[0]));
    }

    /**
     * The cache folder for the files that are shared, zipped or put into a PDF.
     */
    public static File getTmpFileDir(Context context) {
        File dir = new File(context.getCacheDir(), "tmp");
        dir.mkdirs();
        return dir;
    }

    public static String getTmpZip(Context context) {
        return new File(getTmpFileDir(context), "images.zip").getPath();
    }

    public static String getTmpPdf(Context context) {
        return new File(getTmpFileDir(context), "images.pdf").getPath();
    }

    /**
     * A content URI for a file in getTmpFileDir, served by the manifest's FileProvider.
     */
    public static Uri getUriForFile(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    /**
     * False when either side can't be opened or the copy fails.
     */
    public static boolean copyFile(Context context, Uri from, Uri to) {
        try (InputStream in = context.getContentResolver().openInputStream(from);
             OutputStream out = context.getContentResolver().openOutputStream(to, "wt")) {
            copyStream(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    public static void showFilePickertip(Activity activity) {
        Toast.makeText(activity, R.string.file_picker_tip, Toast.LENGTH_LONG).show();
    }

    /**
     * For example 512 gives "512 B", 1536 gives "1.5 KB" and 1572864 gives "1.5 MB".
     */
    public static String getSizeString(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    /**
     * The name with each character that a file or folder name can't hold replaced by '_'.
     */
    public static String normalizeFName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
    }
}
