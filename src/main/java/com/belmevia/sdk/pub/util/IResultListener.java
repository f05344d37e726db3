package com.belmevia.sdk.pub.util;

/**
 * Base interface to receive a single result of a given type.
 *
 * @param <T> type of the result
 */
public interface IResultListener<T> {

    /**
     * Called with the result.
     *
     * @param result the result
     */
    void onResult(T result);
}
