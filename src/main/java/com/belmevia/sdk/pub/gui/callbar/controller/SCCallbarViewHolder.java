/*
 * Finds the call bar's ten views once, looking each one up by index in the view description, and
 * hands them out through the holder interface. The controller uses them to attach listeners and
 * set text, and its decorator is passed the controller for updates.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallbarViewHolder extends SCBasePictureViewHolder implements ICallbarViewHolder {

	
	/**
	 * Each index comes from nextVdIndex during class initialisation, in declaration order. The
	 * indices are the keys passed to vd.getView to find each view.
	 */
	public static final int VD_BUTTON_DTMF 	= SCBaseViewHolder.nextVdIndex();
	public static final int VD_SWITCH_SPEAKER 	= SCBaseViewHolder.nextVdIndex();
	public static final int VD_SWITCH_MIC 		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_BUTTON_GROUP_INFO 	= SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_CALLEE		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_STATUS		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_DURATION		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_CREDITS		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_TEXT_CODEC		= SCBaseViewHolder.nextVdIndex();
	public static final int VD_BUTTON_HANGUP	= SCBaseViewHolder.nextVdIndex();

	private final View _buttonDTMF;
	private final CompoundButton _switchSpeaker;
	private final CompoundButton _switchMic;
	private final View _buttonGroupInfo;
	private final TextView _textCallee;
	private final TextView _textStatus;
	private final TextView _textDuration;
	private final TextView _textCredits;
	private final TextView _textCodec;
	private final View _buttonHangup;

	public SCCallbarViewHolder(View v, SCViewDescription vd) {
		super(v, vd);
		
		// getView's result goes straight into View, CompoundButton and TextView fields, so the
		// description must map each index to a view of that type; a mismatch fails here, when the
		// holder is built.
		_buttonDTMF  	= vd.getView(v, VD_BUTTON_DTMF);
		_switchSpeaker  = vd.getView(v, VD_SWITCH_SPEAKER);
		_switchMic 		= vd.getView(v, VD_SWITCH_MIC);
		_buttonGroupInfo 	= vd.getView(v, VD_BUTTON_GROUP_INFO);
		_textCallee 	= vd.getView(v, VD_TEXT_CALLEE);
		_textStatus 	= vd.getView(v, VD_TEXT_STATUS);
		_textDuration 	= vd.getView(v, VD_TEXT_DURATION);
		_textCredits 	= vd.getView(v, VD_TEXT_CREDITS);
		_textCodec 	= vd.getView(v, VD_TEXT_CODEC);
		_buttonHangup 	= vd.getView(v, VD_BUTTON_HANGUP);
		
		
	}
	
	/**
	 * The getters return the views found at construction. The fields are final, so each getter
	 * returns the same view for the holder's whole lifetime.
	 */
	@Override
	public View getItemButtonDTMF() {
		return _buttonDTMF;
	}

	@Override
	public View getItemButtonGroupInfo() {
		return _buttonGroupInfo;
	}

	@Override
	public View getItemButtonHangup() {
		return _buttonHangup;
	}

	@Override
	public CompoundButton getItemSwitchMic() {
		return _switchMic;
	}

	@Override
	public CompoundButton getItemSwitchSpeaker() {
		return _switchSpeaker;
	}

	@Override
	public TextView getItemTextCallee() {

		return _textCallee;
	}

	@Override
	public TextView getItemTextCodec() {

		return _textCodec;
	}

	@Override
	public TextView getItemTextCredits() {

		return _textCredits;
	}

	@Override
	public TextView getItemTextDuration() {

		return _textDuration;
	}

	@Override
	public TextView getItemTextStatus() {

		return _textStatus;
	}
}
