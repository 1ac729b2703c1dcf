/*
 * Inflates every layout file found in the project's layout folder, one after another. Each file
 * name is turned into its R.layout id by reflection, and the layout is inflated into a FrameLayout
 * with the app theme. A layout that fails with a runtime exception fails the test with its name.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the app inflates, with the app's theme, inside a parent as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        // The folder path is relative to the working directory of the test run, and sorting makes
        // the order of the layouts fixed.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // A file without a matching R.layout field throws NoSuchFieldException, which is
                // not caught here and escapes through the throws clause.
                int id = R.layout.class.getField(name).getInt(null);
                // Attaching to a real parent lets the layout's params be resolved the way the
                // screens resolve them.
                assertNotNull(inflater.inflate(id, new FrameLayout(inflater.getContext()), true));
            } catch (RuntimeException e) {
                throw new AssertionError("layout/" + name + " does not inflate", e);
            }
        }
    }
}
