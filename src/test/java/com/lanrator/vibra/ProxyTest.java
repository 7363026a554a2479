package com.lanrator.vibra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    /** Waits for the one-shot and stop calls that run on the vibra thread. */
    static void flush() throws Exception {
        Proxy.threads.submit(() -> { }).get();
    }

    /** Nothing before a vibrator; then the one the game's start hands on plays the calls. */
    @Test
    public void vibration() throws Exception {
        Proxy.vibra = null;
        Proxy.vibrate(100);
        assertEquals(0, Proxy.getVibraState());

        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        ShadowVibrator vibrator = shadowOf(game.get().getSystemService(Vibrator.class));
        assertEquals(2, Proxy.getVibraState());

        Proxy.vibrate(300);
        flush();
        assertEquals(300, vibrator.getMilliseconds());
        Proxy.stopVibrate();
        flush();
        assertTrue(vibrator.isCancelled());

        Proxy.vibrate(300, 100, 50, true);
        flush();
        assertArrayEquals(new long[] {0, 100, 50, 100, 50, 100}, vibrator.getPattern());
        assertEquals(2, vibrator.getRepeat());
        Proxy.stopVibrate();
        flush();
        Proxy.vibratePattern(0, new int[] {100, 50});
        flush();
        assertArrayEquals(new long[] {0, 100, 50, 100}, vibrator.getPattern());
        assertEquals(2, vibrator.getRepeat());
        Proxy.stopVibrate();
        flush();
        Proxy.vibratePattern(-1, new int[] {100, 50});
        flush();
        assertArrayEquals(new long[] {0, 100, 50}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        // Shorter than one click and pause, a repeat still loops from the pause.
        Proxy.vibrate(100, 100, 50, true);
        flush();
        assertArrayEquals(new long[] {0, 100, 50, 100}, vibrator.getPattern());
        // Odd intervals repeat from their closing click, and a pattern may follow that loop.
        Proxy.vibratePattern(0, new int[] {100});
        flush();
        assertEquals(1, vibrator.getRepeat());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Proxy.vibratePattern(2, new int[] {100, 50, 100});
        flush();
        assertEquals(3, vibrator.getRepeat());
        // A pattern right after a stop is not cancelled by that stop.
        CountDownLatch busy = new CountDownLatch(1);
        Proxy.threads.submit(() -> { busy.await(); return null; });
        Proxy.stopVibrate();
        Proxy.vibratePattern(-1, new int[] {100, 50});
        busy.countDown();
        flush();
        assertTrue(vibrator.isVibrating());

        vibrator.setHasVibrator(false);
        assertEquals(0, Proxy.getVibraState());
        game.pause().stop();
    }

    /** A new pattern after a repeating one waits out the step that the old one is in. */
    @Test
    public void waitsOutRepeatingPattern() {
        long[] pattern = new long[1];
        Proxy.repeating = true;
        Proxy.prevPattern = new long[] {200, 100, 50};
        long now = System.currentTimeMillis();
        Proxy.prevPatternStartAt = now - 50;
        Proxy.fillTimeout(pattern, now);
        assertEquals(150, pattern[0]);
        Proxy.prevPatternStartAt = now - 330;
        Proxy.fillTimeout(pattern, now);
        assertEquals(30, pattern[0]);
        Proxy.prevPatternStartAt = now - 500;
        Proxy.fillTimeout(pattern, now);
        assertEquals(0, pattern[0]);
        Proxy.repeating = false;
        Proxy.fillTimeout(pattern, now);
        assertEquals(0, pattern[0]);
    }
}
