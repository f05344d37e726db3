/*
 * Packages a TextView text-color change as a Runnable; with no null check, a null view throws
 * NullPointerException on run.
 */
package com.tallanix.mobile.android.ui.util;

import android.widget.TextView;

public class SetTextColorRunnable implements Runnable
{

	private final TextView _view;

	private final int _color;

	public SetTextColorRunnable(final TextView view, final int color)
	{
		_view = view;
		_color = color;
	}

	@Override
	public void run()
	{
		_view.setTextColor(_color);
	}

}
