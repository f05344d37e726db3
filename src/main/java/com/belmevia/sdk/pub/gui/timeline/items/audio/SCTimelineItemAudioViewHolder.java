/*
 * Finds the audio row's play, pause, seek bar, elapsed-time and duration views by id in the item
 * layout. The audio item reads them through the getters to show Play or Pause and to wire them to
 * its audio controller.
 */
package com.belmevia.sdk.pub.gui.timeline.items.audio;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class SCTimelineItemAudioViewHolder extends
		SCTimelineItemBaseViewHolder {

	private View _btnPlay;
	private View _btnPause;
	private SeekBar _seekbar;
	private TextView _txtRuntime;
	private TextView _txtDuration;
	
	public SCTimelineItemAudioViewHolder(View v, FlexibleAdapter adapter) {
		super(v, adapter);
		_btnPlay = v.findViewById(R.id.sc_timeline_item_audio_btn_play);
		_btnPause = v.findViewById(R.id.sc_timeline_item_audio_btn_pause);
		// findViewById returns null when an id is absent from the layout, so the matching getter
		// then returns null.
		_seekbar = (SeekBar)v.findViewById(R.id.sc_timeline_item_audio_seekbar);
		_txtRuntime = (TextView) v.findViewById(R.id.sc_timeline_item_audio_txt_ruttime);
		_txtDuration = (TextView) v.findViewById(R.id.sc_timeline_item_audio_txt_duration);
	}

	public View getBtnPause() {
		return _btnPause;
	}
	
	public View getBtnPlay() {
		return _btnPlay;
	}
	
	public SeekBar getSeekbar() {
		return _seekbar;
	}
	
	public TextView getTxtDuration() {
		return _txtDuration;
	}
	
	public TextView getTxtRuntime() {
		return _txtRuntime;
	}
}
