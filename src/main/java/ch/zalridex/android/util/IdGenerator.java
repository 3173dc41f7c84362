/*
 * Hands out int ids from one shared counter, retrying compare-and-set until no other thread has
 * changed the counter in between.
 */
package ch.zalridex.android.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe generator of unique identifiers.
 */
public class IdGenerator {
    private static final AtomicInteger counter = new AtomicInteger(1);

    public static int nextId() {
        int value;
        int newValue;

        do {
            value = counter.get();
            newValue = value + 1;

            // wrap around to 1 once past 16777215
            if (newValue > 16777215) {
                newValue = 1;
            }

        } while (!counter.compareAndSet(value, newValue));

        // Returns the value from before the increment, so ids run 1, 2 and onward up to 16777215.
        // After that value is returned, the counter goes back to 1.
        return value;
    }
}
