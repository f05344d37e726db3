/*
 * Callback that receives each value an EventDispatcher publishes.
 */
package com.belmevia.sdk.lib.util;

public interface EventListener<ArgType> {
	void onEvent(ArgType arg);
}
