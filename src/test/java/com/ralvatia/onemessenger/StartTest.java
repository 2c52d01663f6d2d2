/*
 * Checks that a fresh install, with no stored account, goes from the splash screen straight to
 * HomeScreenActivity.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.ApplicationLoader;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallReachesThePhoneScreen() {
        // TestApplication extends ApplicationLoader, so this also holds when the test application
        // is in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationLoader);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This runs the tasks already posted to the main looper, so work the splash posts can
        // start its next activity before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
