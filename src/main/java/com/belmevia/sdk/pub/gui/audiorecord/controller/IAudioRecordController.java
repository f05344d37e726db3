/*
 * Controller contract for audio recording: record, play and submit button handlers, the output
 * file path, the playback player, and the recorded length and state.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.media.MediaPlayer;
import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IAudioRecordController extends IController<IAudioRecordViewHolder> {
	MediaPlayer getPlayer();
	long getRecordedDuration();
	boolean isPlayFinished();
	boolean isRecordFinished();
	boolean isRecording();
	void onButtonPlayClick(View v);
	void onButtonRecordClick(View v);
	void onButtonSubmitClick(View v);
	void setOutputFile(String filename);
}
