/*
 * Looks up and keeps the views of one offer row. Each view has a description index taken from
 * SCBaseViewHolder.nextVdIndex when the class loads, in the order declared. The constructor asks
 * the SCViewDescription to find the view for each index within the row, and the getters return
 * these stored views. getMainView returns the view found under VD_MAIN.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCOfferwallItemViewHolder extends SCBasePictureViewHolder implements IOfferwallItemViewHolder {
	
	/**
	 * The indices come from a shared counter, so their values depend on the order in which classes
	 * load. Code must use these constants, not fixed numbers.
	 */
	public static final int VD_MAIN = SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_NAME = SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_DESCRIPTION = SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_REWARD = SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_FREE = SCBaseViewHolder.nextVdIndex();
	public static final int VD_IMAGE_TYPE= SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_ACRONYM= SCBaseViewHolder.nextVdIndex();
	
	
	private final TextView _textName;
	private final TextView _textDescription;
	private final TextView _textReward;
	private final TextView _textFree;
	private final ImageView _imageType;
	private final TextView _textAcronym;
	private final View _viewMain;
	

	public SCOfferwallItemViewHolder(View view,
			SCViewDescription viewDescription) {
		super(view, viewDescription);
		// The main view is kept as a plain View. Every other lookup is cast, so construction fails
		// with ClassCastException if the description returns a view of another type for those
		// indices.
		_viewMain			= viewDescription.getView(view, VD_MAIN);
		_textName 			= (TextView) viewDescription.getView(view, VD_TEXT_NAME);
		_textDescription 	= (TextView) viewDescription.getView(view, VD_TEXT_DESCRIPTION);
		_textReward			= (TextView) viewDescription.getView(view, VD_TEXT_REWARD);
		_textFree			= (TextView) viewDescription.getView(view, VD_TEXT_FREE);
		_imageType			= (ImageView) viewDescription.getView(view, VD_IMAGE_TYPE);
		_textAcronym		= (TextView) viewDescription.getView(view, VD_TEXT_ACRONYM);
	}
	
	

	@Override
	public View getMainView() {
		return _viewMain;
	}

	@Override
	public TextView getItemTextName() {
		return _textName;
	}

	@Override
	public TextView getItemTextDescription() {
		return _textDescription;
	}

	@Override
	public TextView getItemTextReward() {
		return _textReward;
	}

	@Override
	public TextView getItemTextFree() {
		return _textFree;
	}

	@Override
	public ImageView getItemImageType() {
		return _imageType;
	}
	
	@Override
	public TextView getItemAcronym() {
		return _textAcronym;
	}



}
