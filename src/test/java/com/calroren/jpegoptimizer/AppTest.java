package com.calroren.jpegoptimizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared steps of the tests: a fresh Document and preferences, images made on the spot, and
 * MainActivity started with the intent that a launcher or another app would send.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetState() {
        Document.getInstance().removeAll();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        flush();
        return activity;
    }

    /**
     * Waits until every background task started so far, and what their results start, is done.
     */
    static void flush() {
        for (int round = 0; round < 3; round++) {
            final boolean[] done = {false};
            new MyAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    done[0] = true;
                }
            }.execute();
            while (!done[0]) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
        }
    }

    /**
     * A JPEG of the given size with some detail in it, so that quality and smoothing show.
     */
    static Uri jpeg(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int y = 0; y < height; y += 4) {
            for (int x = 0; x < width; x += 4) {
                paint.setColor(Color.rgb((x * 7 + y) % 256, (y * 13) % 256, (x * y) % 256));
                canvas.drawRect(x, y, x + 4, y + 4, paint);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    static String info(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.info_all)).getText().toString();
    }
}
