package com.ralvatia.onemessenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Polls a condition while idling the main looper, for work done on background threads. */
public final class Wait {

    private Wait() {
    }

    /** Fails the test when the condition is not true within 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        assertTrue("condition not met in 10 s", within(10000, condition));
    }

    /** True once the condition holds, false when ms ran out. */
    public static boolean within(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }
}
