/*
 * Runs internalRun and then, in finally, passes this object to the weakly held callback even if
 * internalRun threw; the reference is cleared afterward, so a later run reports nothing.
 */
package com.belmevia.sdk.lib.util;

import java.lang.ref.WeakReference;

public abstract class ListenerThread extends Thread {

	private final Thread source = this;
	private WeakReference<ThreadCallback> listener;

	public ListenerThread(ThreadCallback listener) {
		super();
		if(listener != null)
			this.listener = new WeakReference<ThreadCallback>(listener);
	}

	@Override
	public void run() {
		try {
			internalRun();
		}
		finally {
			if(listener != null) {
				final ThreadCallback callback = listener.get();
				if (callback != null) {
					callback.onThreadStart(source);
				}
			}
			listener = null;
		}
	}

	protected abstract void internalRun();
}
