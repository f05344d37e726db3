/*
 * Holds the views of a rich board item: it adds an action button, preview and overlay images, two
 * progress bars and a multipart text view to the message text view it inherits. Each view is found
 * in the item view through an SCViewDescription, under a slot index that
 * SCBaseViewHolder.nextVdIndex() hands out when the class is initialised.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemRichViewHolder extends SCBoardListItemTextViewHolder implements IBoardListItemRichViewHolder{


	/**
	 * Slot values come from nextVdIndex() at class initialisation, not from literals, so the view
	 * description must be built with these fields.
	 */
	public static int 	VD_BUTTON_ACTION = SCBaseViewHolder.nextVdIndex();
	public static int 	VD_IMAGE_PREVIEW = SCBaseViewHolder.nextVdIndex();
	public static int 	VD_IMAGE_OVERLAY = SCBaseViewHolder.nextVdIndex();
	public static int	VD_PROGRESSBAR = SCBaseViewHolder.nextVdIndex();
	public static int	VD_PROGRESSBAR_IDLE = SCBaseViewHolder.nextVdIndex();
	public static int 	VD_MULTIPART_TEXT = SCBaseViewHolder.nextVdIndex();

	
	/**
	 * All six are fixed at construction and hold whatever getView returned, which may be null for
	 * a slot the layout lacks.
	 */
	private final ImageView 	_imagePreview;
	private final ImageView 	_imageOverlay;
	private final ProgressBar	_progressBar;
	private final ProgressBar	_progressBarIdle;
	private final TextView		_textMultiPart;
	private final View 			_buttonAction;

	/**
	 * Builds a view description from the given index arrays and defers to the main constructor.
	 */
	public SCBoardListItemRichViewHolder(View mainView, int[]...indexes) {
		this(mainView, new SCViewDescription(indexes));
	}

	public SCBoardListItemRichViewHolder(View mainView, SCViewDescription viewDescription) {
		super(mainView, viewDescription);
		_buttonAction 		= viewDescription.getView(mainView, VD_BUTTON_ACTION);
		// Each cast expects the description to map the slot to that widget type; a different
		// widget throws ClassCastException, while a null result stays null.
		_imagePreview 		= (ImageView) viewDescription.getView(mainView, VD_IMAGE_PREVIEW);
		_imageOverlay 		= (ImageView) viewDescription.getView(mainView, VD_IMAGE_OVERLAY);
		_progressBar 	 	= (ProgressBar) viewDescription.getView(mainView, VD_PROGRESSBAR);
		_progressBarIdle 	= (ProgressBar) viewDescription.getView(mainView, VD_PROGRESSBAR_IDLE);
		_textMultiPart 		= (TextView) viewDescription.getView(mainView, VD_MULTIPART_TEXT);
	}

	@Override
	public View getButtonAction() {
		return _buttonAction;
	}

	@Override
	public ImageView getImageOverlay() {
		return _imageOverlay;
	}

	@Override
	public ImageView getImagePreview() {
		return _imagePreview;
	}

	@Override
	public TextView getMultiPartText() {
		return _textMultiPart;
	}

	@Override
	public ProgressBar getProgressBar() {
		return _progressBar;
	}

	@Override
	public ProgressBar getProgressBarIdle() {
		return _progressBarIdle;
	}
}
