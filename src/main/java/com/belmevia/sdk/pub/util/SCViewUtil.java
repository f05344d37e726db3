/*
 * Hands out view ids from one process-wide atomic counter that starts at 1.
 */
package com.belmevia.sdk.pub.util;

import java.util.concurrent.atomic.AtomicInteger;

public class SCViewUtil {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /*= ============================================================================ =*/
    /*=                             PUBLIC METHODS SECTION                          =*/
    /*= ============================================================================ =*/


    public static int generateViewId() {
        // Lock-free loop: read the counter, compute the next value, and retry if another thread
        // changed it first. Ids stay in 1..0x00FFFFFF; at 0x00FFFFFF that id is returned and the
        // counter resets to 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

}
