/*
 * Finds the message text view of a text board item through an SCViewDescription slot drawn from
 * SCBaseViewHolder.nextVdIndex() and returns it from getTextView().
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemTextViewHolder extends SCBoardListItemBaseViewHolder implements IBoardListItemTextViewHolder{

	public TextView _textMessage;

	public static int VD_MESSAGE = SCBaseViewHolder.nextVdIndex();

	public SCBoardListItemTextViewHolder(View mainView, SCViewDescription viewDescription) {
		super(mainView, viewDescription);
		_textMessage = (TextView) viewDescription.getView(mainView, VD_MESSAGE);
	}


	/**
	 * Takes the index arrays as one array rather than varargs; both constructors end in an
	 * SCViewDescription.
	 */
	public SCBoardListItemTextViewHolder(View mainView, int[][] indexes) {
		this(mainView, new SCViewDescription(indexes));
	}

	@Override
	public TextView getTextView() {
		return _textMessage;
	}

}
