package jpegli;

import android.graphics.Bitmap;

import java.io.OutputStream;

/**
 * STAND-IN for the jpegli JPEG encoder, of which no build is served for Java or Android. It hands
 * on to the platform's JPEG encoder.
 */
public class Jpegli {
    public static boolean compress(Bitmap bitmap, int quality, OutputStream out) {
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
}
