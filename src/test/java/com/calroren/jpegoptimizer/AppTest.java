package com.calroren.jpegoptimizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

/**
 * Shared steps of the tests: a fresh Document and preferences, images made on the spot, and
 * MainActivity started with the intent that a launcher or another app would send.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetState() throws Exception {
        // FileProvider keeps the first test's folders in a static cache; each test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
     * A JPEG of the given size: a colour gradient with pixel noise, like a photo's.
     */
    static Uri jpeg(String name, int width, int height) throws IOException {
        Random random = new Random(1);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width, noise = random.nextInt(40);
            pixels[i] = Color.rgb((x * 200 / width + noise), (y * 200 / height + noise), 100 + noise);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** Presses the dialog's OK, whose handler runs through the main looper. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        flush();
    }

    /** Answers the picker that the activity started, which must be for action, with data. */
    static void reply(MainActivity activity, String action, Uri data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(data));
        flush();
    }

    static String info(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.info_all)).getText().toString();
    }
}
