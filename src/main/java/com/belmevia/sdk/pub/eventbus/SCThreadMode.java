package com.belmevia.sdk.pub.eventbus;

/**
 * Selects the thread that runs an annotated subscriber. PostThread is also the annotation's
 * default.
 */
public enum SCThreadMode {
	/**
	 * Subscriber will be called in the thread that posts the event. This is the default.
	 */
	PostThread,

	/**
	 * Subscriber will be called in Android's main thread.
	 */
	MainThread,

	/**
	 * Subscriber will be called in a background thread.
	 */
	BackgroundThread,

	/**
	 * Subscriber will be called in a separate thread.
	 */
	Async,
	
	/**
	 * Subscriber will be called in a single background thread.
	 */
	SingleBackground
}
