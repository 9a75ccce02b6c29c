/*
 * Polls done until it holds, draining queued main-looper work between polls, then asserts it one
 * final time.
 */
package com.mirivik.cmpoints;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the stand-ins answer and the main looper run until done holds, for at most 10 s.
 */
public class Wait {
    public static void until(Callable<Boolean> done) throws Exception {
        // Checked before any sleep, so a condition that already holds returns at once.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
