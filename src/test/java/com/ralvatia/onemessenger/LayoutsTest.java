/*
 * Checks that every layout the app defines in `src/main/res/layout` and every menu resource in
 * `R.menu` inflates under an `AppCompatActivity` with the app theme. Failures are collected by
 * resource name with their deepest cause, so one run reports every broken resource at once.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    // a plain activity with the app's theme (a FragmentActivity, so <fragment> tags inflate too)
    private final AppCompatActivity themed = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        LayoutInflater inflater = themed.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            // the app's own layouts (R.layout also holds the libraries' ones, made for their own themes)
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue;
            count++;
            try {
                FrameLayout parent = new FrameLayout(themed);
                // `attachToRoot` true adds the inflated view to `parent`, so a non-empty parent
                // shows the inflation produced something.
                inflater.inflate(f.getInt(null), parent, true);
                assertTrue(parent.getChildCount() > 0);
            } catch (Throwable e) {
                failed.add(f.getName() + ": " + rootCause(e));
            }
        }
        // Guards the filter: if no layout file were found, no layout would be tried and the test
        // would pass without checking anything.
        assertTrue(count > 100);
        // Comparing the joined failures with "" prints every failing layout in the assertion
        // message.
        assertEquals("layouts failing to inflate", "", String.join("\n", failed));
    }

    @Test
    public void everyMenuInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        for (Field f : R.menu.class.getFields()) {
            try {
                // A PopupMenu anchored to a bare View supplies a themed MenuInflater and an empty
                // Menu to inflate into.
                PopupMenu popup = new PopupMenu(themed, new View(themed));
                popup.getMenuInflater().inflate(f.getInt(null), popup.getMenu());
            } catch (Throwable e) {
                failed.add(f.getName() + ": " + rootCause(e));
            }
        }
        assertEquals("menus failing to inflate", "", String.join("\n", failed));
    }

    /**
     * Follows `getCause` to the last exception in the chain, which usually names the bad attribute
     * or class.
     */
    private static String rootCause(Throwable e) {
        while (e.getCause() != null) e = e.getCause();
        return e.toString();
    }
}
