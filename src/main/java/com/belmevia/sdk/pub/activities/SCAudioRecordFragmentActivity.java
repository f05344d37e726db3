/*
 * Hosts the audio recording fragment, taking its layout and output path from intent extras. A
 * share-audio controller event becomes an OK result that carries that event.
 */
package com.belmevia.sdk.pub.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCAudioRecordFragment;
import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCShareAudioEvent;

public class SCAudioRecordFragmentActivity  extends
		SCControlledFragmentActivity<IAudioRecordController> 
		implements SCAudioRecordFragment.Callbacks {

	/**
	 * Only sets the result. The event travels under the extra key, so the caller can read it back
	 * from the returned intent.
	 */
	private void onShareAudioEvent(SCShareAudioEvent event) {
		Intent intent = new Intent();
		intent.putExtra("fc_extra_data_controller_event", event);
		setResult(RESULT_OK, intent);
		
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "AudioRecordActivity.onMediatorEvent() - %s", event.getEventType());
		// Share-audio events are handled here; every other type goes to the superclass handler.
		switch(event.getEventType()) {
		case ShareAudio:
			onShareAudioEvent((SCShareAudioEvent) event);
			break;
		default:
			super.onControllerEvent(event);
			break;
		}
	}

	@Override
	protected Fragment onCreateFragment() {
		
		String outputPath = getIntent().getExtras().getString("com.belmevia.sdk.audio_record_output_path");
		return SCAudioRecordFragment.create(getIntent().getExtras().getInt("com.belmevia.sdk.layout"), outputPath);
	}

}
