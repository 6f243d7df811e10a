/*
 * Inflates every file in the module's layout directory under the app theme and fails once at the
 * end. The failure message lists each layout that threw, so one broken layout does not hide the
 * others.
 */
package com.android.tiantianhaokan;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        Application app = RuntimeEnvironment.getApplication();
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The path is relative, so the test must run from the module directory; elsewhere
        // listFiles returns null and the next assertion fails.
        File[] files = new File("src/main/res/layout").listFiles();
        assertTrue(files != null && files.length > 0);
        for (File f : files) {
            String name = f.getName().replace(".xml", "");
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            // A file with no matching layout resource fails at once, with its name as the message.
            assertNotEquals(name, 0, id);
            try {
                // A FrameLayout parent without attaching lets the root's layout params resolve as
                // they would in use.
                inflater.inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                // Only runtime exceptions are collected; errors still end the test at once.
                failed.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
