/*
 * Checks for every action type that create maps its value() back to the same constant, so no two
 * types share a number.
 */
package com.belmevia.sdk.pub.common;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SCMessageActionTypeTest {

    @Test
    public void everyActionComesBackFromItsNumber() {
        for (SCMessageActionType t : SCMessageActionType.values()) {
            assertSame(t, SCMessageActionType.create(t.value()));
        }
    }
}
