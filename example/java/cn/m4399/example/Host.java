package cn.m4399.example;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric: the SDK's network callbacks are posted to the main looper, which
 * Robolectric only runs when asked, so a caller waiting for an answer keeps the looper going.
 */
public final class Host {

    /** Runs the main looper until the condition holds or the time is up; answers the condition. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idleFor(long millis) throws Exception {
        idleUntil(() -> false, millis);
    }

    private Host() {
    }
}
