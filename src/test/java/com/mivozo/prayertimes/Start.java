/*
 * Builds MainActivity from a launcher intent on a 360 × 640 dp xhdpi screen and lets the main
 * looper's clock run one second. It then draws the window's decor view into an ARGB bitmap and
 * writes it out as a PNG. Native graphics mode makes the draw produce real pixels. The path is
 * relative to the working directory, so the target folder must exist, or FileOutputStream throws.
 */
package com.mivozo.prayertimes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivozo.prayertimes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: MoazenApplication, then MainActivity as the launcher
 * opens it. What the screen shows is written to target/screen.png. Not part of the test suite:
 * the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // A second of the main looper's clock: the screen is laid out and its animation done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // At xhdpi's factor of 2, the qualifiers give a screen of 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
