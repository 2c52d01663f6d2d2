/*
 * Registers lifecycle callbacks on the application and then runs a full sign-up. At each screen
 * reached, it walks the window's view tree depth-first and prints the text of every visible
 * TextView. Nothing is asserted: a failure shows only as an exception or an unexpected screen in
 * the output.
 */
package com.ralvatia.onemessenger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Not part of the suite: starts the app as a user would (launcher, number, printed code, name) against
 * the backend stand-in and prints each screen it reaches with its visible texts.
 * Run: mvn -q test -Dtest=StartWalkthrough
 */
@RunWith(RobolectricTestRunner.class)
public class StartWalkthrough {

    @Test
    public void walk() throws Exception {
        // The callbacks have to be in place before signUp starts, or the first screens would pass
        // unprinted.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            // Activity calls this hook from API 29 on. On older SDKs a screen that finishes during
            // onCreate is not printed.
            @Override
            public void onActivityPostCreated(Activity a, Bundle b) {
                // Splash finishes in onCreate and is never resumed.
                if (a.isFinishing()) {
                    print(a);
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                // A screen that is resumed again, for example after returning to it, is printed
                // once per resume.
                print(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        AppUser.signUp("+919800000001", "Asha", "Rao");
    }

    private static void print(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        // A screen with no visible text prints as, for example, "== screen: SplashActivity  []".
        System.out.println("== screen: " + a.getClass().getSimpleName() + "  " + texts);
    }

    private static void collect(View v, List<String> texts) {
        // Stopping at an invisible or gone view also skips all its children. A child marked
        // visible inside a hidden parent is therefore left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so typed input and button labels are listed too,
        // but empty fields are not.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            // Children are visited in index order, so the texts follow the layout's depth-first
            // order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
