/*
 * Small helpers for an activity: keeping a view above the navigation bar, writing to support, the
 * about dialog, and reading and writing whole text files as UTF-8.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * Keeps the view clear of the navigation bar: the bar's bottom inset is added to the view's
     * own bottom margin.
     */
    public static void offsetBar(View view) {
        // The margin is taken once, before any insets arrive, so each pass adds to the layout's
        // own value: with 16 and an inset of 48 every pass gives 64, not 64 then 112.
        final int margin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.bottomMargin = margin + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            v.setLayoutParams(lp);
            // The insets are returned unconsumed, so other views still get them.
            return insets;
        });
    }

    public static void mailToSupport(Activity activity) {
        // ACTION_SENDTO with a mailto URI is offered only to apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Customization.SUPPORT_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        activity.startActivity(intent);
    }

    public static void about(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.about, null);
        ((TextView) view.findViewById(R.id.version)).setText(BuildConfig.VERSION_NAME);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static String normalizeFName(String name) {
        return ImageFileUtils.normalizeFName(name);
    }

    public static void writeStringToFile(String text, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            // FileOutputStream truncates an existing file, so the text replaces its content.
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * The file's text, or "" when there is no such file.
     */
    public static String readStringFromFile(String path) throws IOException {
        // Only a missing file gives an empty string; other read failures still throw IOException.
        if (!new File(path).exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageFileUtils.copyStream(in, out);
            // Decoding the whole byte array at once keeps multi-byte characters intact where they
            // straddle two reads of copyStream's buffer.
            return out.toString("UTF-8");
        }
    }
}
