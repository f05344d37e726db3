/*
 * Fixes the key type of the sorted items provider to String.
 */
package com.belmevia.sdk.cache;

public class StringItemsProvider<T> extends SortedItemsProvider<String, T> {



}
