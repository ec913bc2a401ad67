// Stand-in for the phone's main loop under Robolectric: runs the main looper, as a phone would, until
// a condition holds or time runs out. Network answers arrive from other threads, so it also waits.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Phone {
    private Phone() {
    }

    /** Returns whether the condition came to hold within the given milliseconds of waiting. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }
}
