/*
 * Declares an empty class with no state or behavior.
 */
package com.belmevia.sdk.call;

public class PendingCall {
}
