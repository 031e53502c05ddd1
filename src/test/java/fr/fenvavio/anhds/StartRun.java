/*
 * Runs the app for a set time against a page file and saves what the screen shows. The nested
 * runner sets the graphics property in a static initializer, which runs when the class loads, so
 * the value is in place before Robolectric's runner is built. The run method reads the page and
 * the optional images folder, starts the harness and pumps the main looper. It then draws the
 * decor view into a bitmap and writes it out as PNG.
 */
package fr.fenvavio.anhds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): the stand-in server plays a page file, the app starts from its
 * launcher activity under Robolectric, the main looper runs for a number of seconds, and the
 * screen is saved as a PNG. Not a test: surefire runs it only when named with -Dtest=StartRun.
 * Properties: page (default stubs/standin/sample.page), images (a folder, optional), seconds
 * (default 10), png (default target/screen.png), robolectric.graphicsMode (default NATIVE on
 * x86_64, whose native graphics library Robolectric has, LEGACY elsewhere). The PNG is drawn only
 * with native graphics.
 */
@RunWith(StartRun.Runner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartRun {

    /** Robolectric's runner, with the graphics mode chosen before its configuration is read. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // A graphics mode passed on the command line always wins. Otherwise Java reports an
            // x86_64 machine as amd64, and only that value gets NATIVE.
            if (System.getProperty("robolectric.graphicsMode") == null) {
                System.setProperty("robolectric.graphicsMode",
                        "amd64".equals(System.getProperty("os.arch")) ? "NATIVE" : "LEGACY");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void run() throws Exception {
        Path page = Paths.get(System.getProperty("page", "stubs/standin/sample.page"));
        String images = System.getProperty("images");
        // With no images property, null is passed and no image folder is used.
        try (Harness h = new Harness(Files.readAllLines(page), images == null ? null : Paths.get(images),
                Harness.PASSWORD, "3.0.0").start()) {
            // The seconds property is read as whole seconds and turned into milliseconds, so 10
            // gives 10000. A non-numeric value throws NumberFormatException before any pumping.
            h.pumpFor(1000L * Integer.parseInt(System.getProperty("seconds", "10")));
            // Under LEGACY the run still starts and pumps the app; only the PNG step is skipped.
            if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                System.out.println("-- no PNG: the screen is drawn only with native graphics");
                return;
            }
            View root = h.main.getWindow().getDecorView();
            // The bitmap takes the decor view's size as laid out during pumping.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
                // PNG is lossless, so the quality argument has no effect; the try block closes the
                // file even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
