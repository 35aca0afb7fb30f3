package com.calroren.jpegoptimizer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import jpegli.Jpegli;

/**
 * One loaded image: its source, kept as a URI string so the list can be saved with the
 * activity's state, and its optimized copy in a private file.
 */
public class JPEGFile implements Serializable {
    /**
     * The EXIF tags that preserve EXIF copies from the source.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE,
            ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT, ExifInterface.TAG_IMAGE_DESCRIPTION,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
    };

    private final String mUri;
    private String mName;
    private long mOriginalSize;
    private String mCompressedPath = "";
    private long mCompressedSize = 0;

    public JPEGFile(Uri uri, Activity activity) {
        mUri = uri.toString();
        mName = uri.getLastPathSegment();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            mOriginalSize = new File(uri.getPath()).length();
        } else {
            try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    mName = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    mOriginalSize = c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
                }
            } catch (RuntimeException e) {
            }
        }
    }

    public boolean myEquals(JPEGFile other) {
        return mUri.equals(other.mUri);
    }

    public String getName() {
        return mName;
    }

    public String getCompressedImagePath() {
        return mCompressedPath;
    }

    public long getOriginalSize() {
        return mOriginalSize;
    }

    public long getcompressedSize() {
        return mCompressedSize;
    }

    /**
     * Optimizes the source with the stored parameters in the background, telling the activity
     * when the work at index starts and stops. An unreadable source shows ERROR_CANT_READ.
     */
    public void startCompress(final Context context, final int index) {
        new MyAsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (context instanceof ImageFileUtils.Callbacks) {
                    ((ImageFileUtils.Callbacks) context).startCompress(index);
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return compress(context);
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (!ok) {
                    Document.setError(Document.ERROR_CANT_READ);
                    if (context instanceof Activity) {
                        Document.showError((Activity) context);
                    }
                }
                if (context instanceof ImageFileUtils.Callbacks) {
                    ((ImageFileUtils.Callbacks) context).stopCompress(index);
                }
            }
        }.execute();
    }

    private boolean compress(Context context) {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(mUri))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        int width = Prefs.getOutputWidth(context);
        int height = Prefs.getOutputHeight(context);
        if (width > 0) {
            bitmap = fit(bitmap, Math.max(width, height), Math.min(width, height));
        }
        if (Prefs.getNoiseReduction(context)) {
            bitmap = smooth(bitmap);
        }
        boolean jpeg = Prefs.getOutputFormat(context) == 0;
        int quality = Prefs.getQuality(context);
        File out = new File(context.getFilesDir(), "optimized_" + Integer.toHexString(mUri.hashCode()) + (jpeg ? ".jpg" : ".webp"));
        try (OutputStream os = new FileOutputStream(out)) {
            if (!jpeg) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, os);
            } else if (Prefs.getJpegli(context)) {
                Jpegli.compress(bitmap, quality, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            }
        } catch (IOException e) {
            return false;
        }
        mCompressedPath = out.getPath();
        mCompressedSize = out.length();
        return true;
    }

    /**
     * Scales down, keeping the aspect ratio, so the long side fits longSide and the short side
     * fits shortSide. A smaller image is kept as it is.
     */
    private static Bitmap fit(Bitmap bitmap, int longSide, int shortSide) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float scale = Math.min((float) longSide / Math.max(w, h), (float) shortSide / Math.min(w, h));
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * Light noise reduction: each colour channel of a pixel becomes half its own value plus an
     * eighth of each of its four neighbours'.
     */
    private static Bitmap smooth(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int l = in[y * w + Math.max(x - 1, 0)];
                int r = in[y * w + Math.min(x + 1, w - 1)];
                int u = in[Math.max(y - 1, 0) * w + x];
                int d = in[Math.min(y + 1, h - 1) * w + x];
                int pixel = 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int v = (4 * ((c >> shift) & 255) + ((l >> shift) & 255) + ((r >> shift) & 255)
                            + ((u >> shift) & 255) + ((d >> shift) & 255)) / 8;
                    pixel |= v << shift;
                }
                out[y * w + x] = pixel;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private void copyExif(Context context, File out) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(mUri))) {
            ExifInterface source = new ExifInterface(in);
            ExifInterface target = new ExifInterface(out.getPath());
            for (String tag : EXIF_TAGS) {
                String value = source.getAttribute(tag);
                if (value != null) {
                    target.setAttribute(tag, value);
                }
            }
            target.saveAttributes();
        } catch (IOException | RuntimeException e) {
        }
    }

    /**
     * The source's name with the extension of the optimized file.
     */
    private String getOutputName() {
        int dot = mName.lastIndexOf('.');
        String base = dot > 0 ? mName.substring(0, dot) : mName;
        return ImageFileUtils.normalizeFName(base) + mCompressedPath.substring(mCompressedPath.lastIndexOf('.'));
    }

    String getMimeType() {
        return mCompressedPath.endsWith(".webp") ? "image/webp" : "image/jpeg";
    }

    /**
     * Writes the optimized image: with mdScan over the source file that the calling app passed,
     * else into the stored JPEG folder or, when none is stored, into the gallery under
     * Pictures/<gallery location>. Returns what was saved, or null.
     */
    public String save(Activity activity, boolean mdScan) {
        if (mCompressedPath.isEmpty()) {
            return null;
        }
        if (mdScan) {
            return saveUri(activity) ? Uri.parse(mUri).getPath() : null;
        }
        String name = getOutputName();
        Uri folder = Prefs.getJPEGDir(activity);
        if (folder != null) {
            DocumentFile dir = DocumentFile.fromTreeUri(activity, folder);
            DocumentFile file = dir == null ? null : dir.createFile(getMimeType(), name);
            if (file == null || !writeTo(activity, file.getUri())) {
                return null;
            }
            return file.getName();
        }
        String location = Environment.DIRECTORY_PICTURES + "/" + Prefs.getGalleryLocation(activity);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, location);
        Uri target = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (target == null || !writeTo(activity, target)) {
            return null;
        }
        return location + "/" + name;
    }

    /**
     * Writes the optimized image over the source URI.
     */
    public boolean saveUri(Activity activity) {
        return !mCompressedPath.isEmpty() && writeTo(activity, Uri.parse(mUri));
    }

    /**
     * Writes the copy that saveInTemp makes to target, then deletes that copy.
     */
    private boolean writeTo(Activity activity, Uri target) {
        File copy = saveInTemp(activity);
        boolean written = copy != null && ImageFileUtils.copyFile(activity, Uri.fromFile(copy), target);
        if (copy != null) {
            copy.delete();
        }
        return written;
    }

    /**
     * A copy of the optimized image in ImageFileUtils.getTmpFileDir, with the source's EXIF when
     * preserve EXIF is set for JPEG output, or null with ERROR_CANT_WRITE. It takes the output
     * name, or "name (1).jpg" and so on when that name is already taken there.
     */
    public File saveInTemp(Activity activity) {
        if (!mCompressedPath.isEmpty()) {
            String name = getOutputName();
            int dot = name.lastIndexOf('.');
            File file = new File(ImageFileUtils.getTmpFileDir(activity), name);
            for (int n = 1; file.exists(); n++) {
                file = new File(file.getParentFile(), name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
            }
            if (ImageFileUtils.copyFile(activity, Uri.fromFile(new File(mCompressedPath)), Uri.fromFile(file))) {
                if (getMimeType().equals("image/jpeg") && Prefs.preserveExif(activity)) {
                    copyExif(activity, file);
                }
                return file;
            }
        }
        Document.setError(Document.ERROR_CANT_WRITE);
        return null;
    }
}
