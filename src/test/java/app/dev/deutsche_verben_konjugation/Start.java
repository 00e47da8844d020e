/*
 * Runs the launch path once in Robolectric: the splash is idled until it starts the list, the list
 * is built from that very intent, then its window is drawn with native graphics and saved, and the
 * adapter's entries are printed.
 */
package app.dev.deutsche_verben_konjugation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host here, Robolectric, as the launcher would: the splash screen, its 300 ms,
 * then the verb list it asks for. Writes target/verb-list.png and prints its path and the verbs shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        splachScreen splash = Robolectric.buildActivity(splachScreen.class).setup().get();
        // 300 ms is the splash delay, so after it the splash has started the list; with a shorter
        // idle there is no started intent to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        KonjugationVerbenList list = Robolectric
                .buildActivity(KonjugationVerbenList.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        View screen = list.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the test run's working directory, so the target folder must exist or the
        // stream cannot be opened.
        File png = new File("target/verb-list.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
        for (int i = 0; i < list.verbList.getCount(); i++) {
            // Prints each entry's verb field in list order.
            System.out.println(((KonjugationVerbenList.VerbEntry) list.verbList.getItemAtPosition(i)).verb);
        }
    }
}
