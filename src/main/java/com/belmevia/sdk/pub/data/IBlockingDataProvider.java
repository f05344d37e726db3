package com.belmevia.sdk.pub.data;

import java.util.concurrent.TimeUnit;

/** Hands out data items one by one, blocking until one is there. */
public interface IBlockingDataProvider<T> {
	T pollData(long timeout, TimeUnit timeUnit);
	T takeData();
	void finish();
}
