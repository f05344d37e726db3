/*
 * View holder base that keeps the view description it was built with and hands out distinct view
 * description keys from one shared counter starting at 1.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import java.util.concurrent.atomic.AtomicInteger;

public class SCBaseViewHolder implements IViewHolder {
	
	private final SCViewDescription _viewDescription;
	private static AtomicInteger __vdIndex = new AtomicInteger(1);
	
	public SCBaseViewHolder(SCViewDescription viewDescription){
		_viewDescription = viewDescription;
	}
	
	protected static synchronized int nextVdIndex() {
		return __vdIndex.getAndAdd(1);
	}

	@Override
	public SCViewDescription getViewDescription() {
		return _viewDescription;
	}
}
