/*
 * Looks up the audio-record screen's views once, at construction, through the view description and
 * exposes them to the controller by getter.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAudioRecordViewHolder extends SCBaseViewHolder implements
		IAudioRecordViewHolder {

	/**
	 * Each constant takes the next index from nextVdIndex() when the class loads, in declaration
	 * order, and vd.getView resolves each index to a view in the item.
	 */
	public static final int VD_BUTTON_RECORD = nextVdIndex();
	public static final int VD_BUTTON_PLAY = nextVdIndex();
	public static final int VD_BUTTON_SUBMIT = nextVdIndex();
	public static final int VD_TEXT_TIME = nextVdIndex();
	public static final int VD_TEXT_RECORDING = nextVdIndex();
	public static final int VD_PROGRESS_AMPLITUDE = nextVdIndex();
	public static final int VD_IMAGE_MIC = nextVdIndex();
	
	private final View _buttonRecord;
	private final View _buttonPlay;
	private final View _buttonSubmit;
	private final TextView _textTime;
	private final TextView _textRecording;
	private final ProgressBar _progressAmplitude;
	private final ImageView _imageMic;
	
	public SCAudioRecordViewHolder(final View item, final SCViewDescription vd) {
		super(vd);
		_buttonRecord = vd.getView(item, VD_BUTTON_RECORD);
		_buttonPlay = vd.getView(item, VD_BUTTON_PLAY);
		_buttonSubmit = vd.getView(item, VD_BUTTON_SUBMIT);
		// These casts throw ClassCastException if the view found for an index is not of the cast
		// type. The three buttons are kept as plain View, so any view type works for them.
		_textTime = (TextView)vd.getView(item, VD_TEXT_TIME);
		_textRecording = (TextView)vd.getView(item, VD_TEXT_RECORDING);
		_progressAmplitude = (ProgressBar)vd.getView(item, VD_PROGRESS_AMPLITUDE);
		_imageMic = (ImageView)vd.getView(item, VD_IMAGE_MIC);
	}

	@Override
	public View getItemButtonPlay() {
		return _buttonPlay;
	}

	@Override
	public View getItemButtonRecord() {
		return _buttonRecord;
	}

	@Override
	public View getItemButtonSubmit() {
		return _buttonSubmit;
	}

	@Override
	public ImageView getItemImageMic() {
		return _imageMic;
	}

	@Override
	public ProgressBar getItemProgressAmplitude() {
		return _progressAmplitude;
	}

	@Override
	public TextView getItemTextRecording() {
		return _textRecording;
	}

	@Override
	public TextView getItemTextTime() {
		return _textTime;
	}

}
