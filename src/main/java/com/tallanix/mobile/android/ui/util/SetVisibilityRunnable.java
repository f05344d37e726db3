/*
 * Packages a View visibility change as a Runnable, applied on run and skipped for a null view.
 */
package com.tallanix.mobile.android.ui.util;

import android.view.View;

public class SetVisibilityRunnable implements Runnable
{

	private final View _view;

	private final int _visibility;


	/**
	 * true maps to View.VISIBLE and false to View.GONE, so this form never produces INVISIBLE; the
	 * int constructor is needed for that.
	 */
	public SetVisibilityRunnable(final View view, final boolean visibility)
	{
		this(view, visibility ? View.VISIBLE : View.GONE);
	}

	public SetVisibilityRunnable(final View view, final int visibility)
	{
		_view = view;
		_visibility = visibility;
	}


	@Override
	public void run()
	{
		if (_view == null)
		{
			return;
		}
		_view.setVisibility(_visibility);
	}

}
