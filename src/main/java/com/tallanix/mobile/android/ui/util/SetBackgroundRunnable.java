/*
 * Packages a View background change as a Runnable; run does nothing when the view is null.
 */
package com.tallanix.mobile.android.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SetBackgroundRunnable implements Runnable
{
	private final View _view;

	private int _backgroundId;

	private Drawable _background;

	public SetBackgroundRunnable(final View view, final int backgroundId)
	{
		_view = view;
		_backgroundId = backgroundId;
	}

	public SetBackgroundRunnable(final View view, final Drawable background)
	{
		_view = view;
		_background = background;
	}

	@Override
	public void run()
	{
		if (_view == null)
		{
			return;
		}
		// The id constructor leaves _background null, which selects this branch; a null Drawable
		// from the other constructor lands here too, with id 0, which clears the background.
		if (_background == null)
		{
			_view.setBackgroundResource(_backgroundId);
		}
		else
		{
			_view.setBackgroundDrawable(_background);
		}

	}

}
