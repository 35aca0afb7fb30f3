package com.calroren.jpegoptimizer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app's start (see README): MainActivity from the launcher intent or, with -Dimages=a.jpg,b.jpg,
 * from a SEND_MULTIPLE share of those images. Prints the info line and the list, and writes a PNG
 * of the window to -Dpng (target/screen.png). Not part of the test run.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String images = System.getProperty("images", "");
        if (!images.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : images.split(",")) {
                uris.add(Uri.fromFile(new File(path).getAbsoluteFile()));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        MainActivity activity = launch(intent);
        System.out.println(info(activity));
        for (int i = 0; i < Document.getInstance().numFiles(); i++) {
            JPEGFile file = Document.getInstance().getFile(i);
            System.out.println(file.getName() + ": " + ImageFileUtils.getSizeString(file.getOriginalSize())
                    + " -> " + ImageFileUtils.getSizeString(file.getcompressedSize()));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + new File(png).getAbsolutePath());
    }
}
