/*
 * Stand-in for the bank-gateway host (kd.*), not served by any registry: a new unique text on
 * every call, the current time in milliseconds followed by a counter.
 */
package kd.ebg.egf.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong COUNTER = new AtomicLong();

    public static String genSequence() {
        return System.currentTimeMillis() + String.valueOf(COUNTER.incrementAndGet());
    }
}
