/*
 * Drives the app from its launch to whichever screen it settles on, then reports that screen as
 * text and as an image. run loops between letting the app work and taking the next started
 * activity through AppDriver.next. When a quiet period leaves nothing queued, dump prints the
 * final window's view tree and the decor view is drawn into a PNG.
 */
package com.android.tiantianhaokan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app for a person (README: mvn -q test -Prun-app). Starts the back-end
 * stand-in, launches MainActivity, allows storage, follows each activity the app starts, then prints
 * the texts on the screen it lands on and saves a screenshot to target/run-app/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        Activity activity = AppDriver.launch();
        // Each pass gives pending work time before peeking, so a splash that starts the next
        // screen after a delay is still followed.
        while (true) {
            AppDriver.run(2000);
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                break;
            }
            activity = AppDriver.next(100);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        dump(decor, "");
        // The bitmap takes the decor view's laid-out size, which the fixed qualifiers in @Config
        // keep the same from run to run.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative, so the directory is made under the working directory the tests run
        // in.
        File dir = new File("target/run-app");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first, indenting two spaces per level: a text two groups below the decor prints
     * after four spaces. A view that is not VISIBLE ends the walk for its whole subtree.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
