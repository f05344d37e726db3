/*
 * Views the audio recording controller drives: play, record and submit buttons, a mic image, an
 * amplitude progress bar, and text views for the recording label and time.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IAudioRecordViewHolder extends IViewHolder {
	View getItemButtonPlay();
	View getItemButtonRecord();
	View getItemButtonSubmit();
	ImageView getItemImageMic();
	ProgressBar getItemProgressAmplitude();
	TextView getItemTextRecording();
	TextView getItemTextTime();
}
