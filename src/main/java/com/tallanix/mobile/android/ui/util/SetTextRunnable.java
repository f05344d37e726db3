/*
 * Packages a TextView text change as a Runnable that sets the stored string on run and does
 * nothing when the view is null.
 */
package com.tallanix.mobile.android.ui.util;

import android.widget.TextView;

public class SetTextRunnable implements Runnable
{

	private final TextView _view;

	private final String _text;

	public SetTextRunnable(final TextView view, final String text)
	{
		_view = view;
		_text = text;
	}

	@Override
	public void run()
	{
		if (_view == null)
		{
			return;
		}
		_view.setText(_text);
	}

}
