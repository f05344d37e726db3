/*
 * Holds the activity-result dispatcher and request listener that IControllerFactory exposes, and
 * leaves controller creation to subclasses. Both values can be replaced at any time through the
 * setters, and the one-argument constructor leaves the listener null. SCBaseFactory passes
 * getResultDispatcher() into each controller's onCreate.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;

public abstract class SCBaseControllerFactory<T extends IController> implements IControllerFactory<T>{
	private SCActivityResultDispatcher _resultDispatcher;
	private IControllerRequestListener _requestListener;
	
	public SCBaseControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		this(resultDispatcher, null);
	}
	
	public SCBaseControllerFactory(
			SCActivityResultDispatcher resultDispatcher,
			IControllerRequestListener requestListener) {
		_resultDispatcher = resultDispatcher;
		_requestListener = requestListener;
	}

	@Override
	public IControllerRequestListener getRequestListener() {
		return _requestListener;
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}

	@Override
	public void setRequestListener(IControllerRequestListener requestListener) {
		_requestListener = requestListener;
	}

	@Override
	public void setResultDispatcher(SCActivityResultDispatcher resultDispatcher) {
		_resultDispatcher = resultDispatcher;
	}
}
