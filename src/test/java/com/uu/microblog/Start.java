/*
 * Runs the app from its launcher as a single JUnit test. Host starts the server, SplashACT is
 * launched, and the intent it starts is followed to the next activity, whose view texts are
 * printed. That activity's decor view is then rendered into a PNG, so the test shows the first
 * screen rather than asserting on it.
 */
package com.uu.microblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.uu.microblog.Activities.SplashACT;

/**
 * The README's start command: starts the stand-in server, runs the launcher SplashACT, follows the
 * app to its first interactive screen, prints that screen's texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.startServer();
        System.out.println("stand-in server on port " + Host.server.getPort());
        Activity splash = Host.launch(SplashACT.class, null);
        Intent next = Host.nextStarted(splash);
        Activity screen = Host.follow(next);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        for (String t : Host.texts(root)) {
            System.out.println("  " + t);
        }
        // Measuring and laying out at exactly 480 by 800 gives the view the same size as the
        // bitmap below, so draw covers the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // directory exists there.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
