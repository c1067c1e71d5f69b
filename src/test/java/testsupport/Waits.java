/*
 * Polls a condition for Robolectric tests whose work ends on the main looper or on other threads.
 * Each round lets 100 ms of looper time pass and sleeps 10 ms of real time. The 30 s limit is
 * wall-clock time, not looper time.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper and the app's background work (real threads, the stub server) run. */
public final class Waits {
    private Waits() {
    }

    /** Runs the main looper, advancing its clock, until the condition holds; fails after 30 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            // idleFor advances the paused looper's clock and runs what falls due, so work posted
            // with a delay under 100 ms fires in one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
