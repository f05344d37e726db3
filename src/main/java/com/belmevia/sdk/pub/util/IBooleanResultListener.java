/*
 * Callback that receives a single boolean result.
 */
package com.belmevia.sdk.pub.util;

public interface IBooleanResultListener {
    void onResult(boolean result);
}
