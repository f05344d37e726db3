/*
 * Base item controller factory that stores the result dispatcher and the request listener;
 * subclasses implement onCreateController and can pass both on to the controllers they build.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;

/**
 * Holds the dispatcher and listener handed to list item controllers. Both may be null.
 */
public abstract class SCBaseListItemControllerFactory<T, M extends IListItemController<T, ? extends IListItemViewHolder>> implements IListItemControllerFactory<T, M> {
	/**
	 * Fixed at construction, while the request listener can be replaced at any time through
	 * setRequestListener.
	 */
	private final SCActivityResultDispatcher _resultDispatcher;
	private IControllerRequestListener _requestListener;

	public SCBaseListItemControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		this(resultDispatcher, null);
	}

	public SCBaseListItemControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		_resultDispatcher = resultDispatcher;
		_requestListener = requestListener;
	}

	/**
	 * IListItemControllerFactory does not declare this getter, so callers need this class's type
	 * to read the listener.
	 */
	public IControllerRequestListener getRequestListener() {
		return _requestListener;
	}

	public void setRequestListener(IControllerRequestListener requestListener) {
		_requestListener = requestListener;
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
}
