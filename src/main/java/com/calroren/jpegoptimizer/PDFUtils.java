/*
 * Builds a PDF from the files listed by Document.getInstance() and then either hands it to a share
 * chooser or lets the user save it through a document picker. saveEncrypted and shareEncrypted
 * first show a password dialog that writes the typed password to a private file, then start
 * SaveTask; save and share start it directly, encrypting whenever the given password is not null.
 * SaveTask writes each entry to a temp JPEG, adds one page per image with PDFBoxWriter and writes
 * the PDF to a temp path. For saving, that path goes into mOutputPDF and writePDF later copies it
 * to the chosen Uri.
 */
package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PDFUtils {

    /**
     * Name of the app-private file that holds the last entered PDF password.
     */
    private static final String PASS_NAME = "asdf_13";
    private static final int MILS_IN_INCH = 1000;
    /**
     * Path of the last PDF built for saving; set in onPostExecute and read by writePDF once the
     * user has picked a destination.
     */
    static String mOutputPDF;

    public static void saveEncrypted(final Activity activity) {
        getPdfPassword(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads back the password the dialog's OK handler has just written, since that
                // handler saves before calling this listener.
                String pdfPass = PDFUtils.loadPassword(activity);
                save(activity, pdfPass);
            }
        });
    }

    public static void save(Activity activity, String pdfPass) {
        // Only whether pdfPass is null matters here; PDFBoxWriter.save rereads the password from
        // the file. loadPassword never returns null, so the encrypted paths always encrypt.
        new SaveTask(activity, pdfPass != null, false).execute();
    }

    public static void shareEncrypted(final Activity activity) {
        getPdfPassword(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pdfPass = PDFUtils.loadPassword(activity);
                share(activity, pdfPass);
            }
        });
    }

    public static void share(Activity activity, String pdfPass) {
        new SaveTask(activity, pdfPass != null, true).execute();
    }

    public static void getPdfPassword(final Activity activity, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity) {
            @Override
            public void onStop() {
                super.onStop();
            }
        };
        dialog.setContentView(R.layout.encrypt_pdf);
        final EditText password = dialog.findViewById(R.id.password);
        // Prefills the stored password only when saving is enabled; both settings default to true.
        if (Prefs.getSavePdfPassword(activity))
            password.setText(loadPassword(activity));
        if (Prefs.getViewPdfPassword(activity))
            password.setInputType(
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
        final CheckBox viewCheckBox = dialog.findViewById(R.id.view);
        viewCheckBox.setChecked(Prefs.getViewPdfPassword(activity));
        viewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    password.setInputType(
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);
                } else
                    password.setInputType(
                            InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);

            }
        });
        final CheckBox saveCheckBox = dialog.findViewById(R.id.save);
        saveCheckBox.setChecked(Prefs.getSavePdfPassword(activity));

        // Order matters: the password is written to the file even when saving is unchecked,
        // because the listener and PDFBoxWriter read it from there, and the listener runs before
        // dismiss.
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pdfPass = password.getText().toString();
                savePassword(activity, pdfPass);
                Prefs.setSavePdfPassword(activity, saveCheckBox.isChecked());
                Prefs.setViewPdfPassword(activity, viewCheckBox.isChecked());
                listener.onClick(dialog.findViewById(R.id.ok));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static String loadPassword(Activity activity) {
        String password = "";
        try {
            FileInputStream inStream = activity.openFileInput(PASS_NAME);
            InputStreamReader reader = new InputStreamReader(inStream);
            // available() on a local file gives its remaining byte count, which is never less than
            // the number of chars decoded from it, so the buffer can hold the whole password.
            char[] buf = new char[inStream.available()];
            int length = reader.read(buf);
            reader.close();
            inStream.close();
            // Any failure, including a missing file, is swallowed and leaves password at its
            // default.
            password = new String(buf, 0, length);
        } catch (Throwable err) {
        }
        return password;
    }

    public static void savePassword(Activity activity, String password) {
        try {
            // Private mode replaces any earlier contents. Failures are dropped silently.
            FileOutputStream outStream = activity.openFileOutput(PASS_NAME, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(outStream);
            writer.write(password);
            writer.close();
            outStream.close();
        } catch (Throwable err) {
        }
    }

    public static void writePDF(Activity activity, Uri destFile) {
        // Copies the temp PDF named by mOutputPDF to the Uri the user chose; a completed save run,
        // not a share run, must have set it first.
        ImageFileUtils.copyFile(activity, Uri.fromFile(new File(mOutputPDF)), destFile);
    }

    /**
     * Shows a progress dialog in onPreExecute, builds the PDF in doInBackground and handles the
     * result in onPostExecute; mError carries a failed write from the build step to the result
     * step.
     */
    static class SaveTask extends MyAsyncTask<Void, Void, String> {
        ProgressDialog mProgress;
        Activity mActivity;
        boolean mEncrypt;
        boolean mShare;
        boolean mError = false;

        SaveTask(Activity activity, boolean encrypt, boolean share) {
            mShare = share;
            mActivity = activity;
            mEncrypt = encrypt;
        }

        @Override
        protected void onPreExecute() {
            mProgress = ProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.processing),
                    true);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Clears leftovers from earlier runs before new page files are written; listFiles
            // returns null if the directory cannot be listed.
            File[] tmpFiles = ImageFileUtils.getTmpFileDir(mActivity).listFiles();
            if (tmpFiles != null) {
                for (File f : tmpFiles)
                    f.delete();
            }
            int nFiles = Document.getInstance().numFiles();
            File[] files = new File[nFiles];
            for (int i = 0; i < nFiles; i++) {
                // Temp files keep the document's order, which becomes the page order.
                files[i] = Document.getInstance().getFile(i).saveInTemp(mActivity);
            }
            String pdfPath = ImageFileUtils.getTmpPdf(mActivity);

            final PDFBoxWriter writer = new PDFBoxWriter(mActivity, true);

            // A4 page in inches: width holds the long side, height the short side
            float width = 11.69f, height = 8.27f;
            for (int i = 0; i < nFiles; i++) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                try {
                    InputStream indata = new FileInputStream(files[i]);
                    // A bounds-only decode fills outWidth and outHeight without loading pixels.
                    BitmapFactory.decodeStream(indata, null, opt);
                    indata.close();

                    // fit the image into a portrait A4 page, keeping its aspect ratio
                    float h, w;
                    // Each page takes the image's own aspect ratio, capped at 8.27 inches wide or
                    // 11.69 high. For 4000 × 3000: 46760 > 24810, so w = 8.27 and h = 3000 × 8.27
                    // / 4000 ≈ 6.20. For 1000 × 2000: 11690 < 16540, so h = 11.69 and w ≈ 5.85.
                    if (opt.outWidth * width > opt.outHeight * height) {
                        w = height;
                        h = opt.outHeight * height / opt.outWidth;
                    } else {
                        h = width;
                        w = opt.outWidth * width / opt.outHeight;
                    }

                    // Page size equals image size, so the image drawn at 0,0 fills the page
                    // exactly.
                    writer.startPage(mActivity, w, h);

                    writer.addJPEG(
                            0, 0,
                            w, h,
                            files[i].getPath());
                    writer.endPage();

                } catch (Throwable err) {
                }
            }
            // try-with-resources closes the file stream after save has already closed the
            // document; any failure here sets mError.
            try (FileOutputStream outStream = new FileOutputStream(new File(pdfPath))) {
                writer.save(outStream, mEncrypt);
            } catch (Throwable t) {
                mError = true;
            }

            // The path is returned even on error; onPostExecute checks mError first.
            return pdfPath;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mProgress.dismiss();
            } catch (Throwable t) {
            }

            if (mError) {
                String message = mActivity.getString(R.string.error_save);
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            } else {
                if (mShare) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    // Shared through a content Uri from ImageFileUtils rather than a file path.
                    share.putExtra(Intent.EXTRA_STREAM, ImageFileUtils.getUriForFile(mActivity, new File(result)));
                    share.setType("application/pdf");
                    mActivity.startActivity(Intent.createChooser(share,
                            mActivity.getResources().getText(R.string.action_share)));
                } else {
                    // Kept for writePDF, which copies the file once the document picker returns a
                    // destination.
                    mOutputPDF = result;
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_TITLE, new File(result).getName());
                    // Only MainActivity holds the launcher; from other activities the path is
                    // stored but no picker opens.
                    if (mActivity instanceof MainActivity)
                        ((MainActivity) mActivity).pdfWriteActivityResultLauncher.launch(intent);
                }
            }
        }
    }
}
