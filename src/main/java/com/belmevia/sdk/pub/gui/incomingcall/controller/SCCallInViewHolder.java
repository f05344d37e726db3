/*
 * Holds the caller-name text view and the reject, take-audio and take-video button views of the
 * incoming-call screen. Each VD_ constant is an index drawn from SCBaseViewHolder.nextVdIndex when
 * the class loads. The constructor resolves all four indices against the root view once, through
 * the given view description, and the getters then return those cached views.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallInViewHolder extends SCBasePictureViewHolder implements IIncomingCallViewHolder {

	
	/**
	 * View Description: TextView - Caller Name
	 */
	public static final int VD_TEXT_CALLER						= SCBaseViewHolder.nextVdIndex();

	/**
	 * View Description: Button - reject
	 */
	public static final int VD_BUTTON_REJECT							= SCBaseViewHolder.nextVdIndex();
	
	/**
	 * View Description: Button - take audio
	 */
	public static final int VD_BUTTON_TAKE_AUDIO						= SCBaseViewHolder.nextVdIndex();

	/**
	 * View Description: Button - take video
	 */
	public static final int VD_BUTTON_TAKE_VIDEO						= SCBaseViewHolder.nextVdIndex();

	private final TextView _textCaller;
	private final View _buttonReject;
	private final View _buttonTakeAudio;
	private final View _buttonTakeVideo;

	public SCCallInViewHolder(View v, SCViewDescription vd) {
		super(v, vd);
		// The caller slot is cast to TextView, so the view description must map VD_TEXT_CALLER to
		// a TextView or construction fails with a ClassCastException.
		this._textCaller = (TextView) vd.getView(v, VD_TEXT_CALLER);
		// The buttons are kept as plain View, so any clickable view type works for them.
		this._buttonReject = vd.getView(v, VD_BUTTON_REJECT);
		this._buttonTakeAudio =  vd.getView(v, VD_BUTTON_TAKE_AUDIO);
		this._buttonTakeVideo =  vd.getView(v, VD_BUTTON_TAKE_VIDEO);
	}	

	@Override
	public View getItemButtonReject() {
		return _buttonReject;
	}

	@Override
	public View getItemButtonTakeAudio() {
		return _buttonTakeAudio;
	}

	@Override
	public View getItemButtonTakeVideo() {
		return _buttonTakeVideo;
	}

	@Override
	public TextView getItemTextCaller() {
		return _textCaller;
	}
	
}
