/*
 * Sets the visibility and icons of an audio recording screen from an IAudioRecordController's
 * state: whether it is recording, whether a recording has finished, and whether a MediaPlayer
 * exists and has not finished playing. decorate is the entry point; it runs onDecorateButtons for
 * the record, submit and play buttons, then shows the recording text and amplitude progress only
 * while recording. Each step reads the controller's view holder again and sets both the shown and
 * the hidden case, so one call rewrites the whole screen state instead of toggling it. Both public
 * methods do nothing when the controller or its view holder is null.
 */
package com.belmevia.sdk.pub.gui.audiorecord.decorator;

import android.media.MediaPlayer;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.time.Duration;
import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;

public class SCAudioRecordDecorator extends SCBaseDecorator<IAudioRecordController> implements IAudioRecordDecorator {
	
	/**
	 * Hides the record button while playback is active, meaning a player exists and has not
	 * finished. Otherwise the button shows stop while recording, replay after a finished
	 * recording, and the record icon when idle. isRecording is tested before isRecordFinished, so
	 * a controller reporting both gets the stop icon.
	 */
	private void onDecorateButtonRecord(IAudioRecordController controller) {

		if(controller.getPlayer() != null && !controller.isPlayFinished()) {
			SCBaseDecorator.setVisibility(controller.getViewHolder().getItemButtonRecord(), View.GONE);
		}
		else {
			SCBaseDecorator.setVisibility(controller.getViewHolder().getItemButtonRecord(), View.VISIBLE);
			int imgId = 0;
			
			Ln.d("fc_tmp", "DefaultAudioRecordDecorator.updateRecordButton() - %b / %b", controller.isRecording(), controller.isRecordFinished());
			
			if(controller.isRecording()) {
				imgId = R.drawable.sc_std_icon_stop;
			}
			else if(controller.isRecordFinished()) {
				imgId = R.drawable.sc_av_replay;
			}
			else {
				imgId = R.drawable.sc_std_icon_record;
			}

			SCBaseDecorator.setImageResource(controller.getViewHolder().getItemButtonRecord(), imgId);
		}
	}
	
	
	/**
	 * Makes the submit button and the mic image mutually exclusive. Submit shows only when
	 * recording has stopped and a recording has finished; the mic shows in every other case. For
	 * example, recording=false and recordFinished=true shows submit and hides the mic, while
	 * recording=true shows the mic.
	 */
	private void onDecorateButtonSubmit(IAudioRecordController controller) {
		boolean recording = controller.isRecording();
		boolean recordFinished = controller.isRecordFinished();
		MediaPlayer player = controller.getPlayer();
		boolean playing = player != null && player.isPlaying();

		int submitVis = View.GONE;
		int micVis = View.GONE;
		if (!recording && recordFinished)
        {
            submitVis = View.VISIBLE;
        }
		else {
			micVis = View.VISIBLE;
		}
		
		// The label gets the recorded duration appended in parentheses after a space. It is set
		// even while the button is hidden, so the text is already current when the button appears.
		String text = controller.getContext().getString(R.string.sc_std_btn_submit);
		text = text + " " + "(" + new Duration(controller.getRecordedDuration()).toString()+ ")";
		
		View bv = controller.getViewHolder().getItemButtonSubmit();
		SCBaseDecorator.setVisibility(bv, submitVis);
		SCBaseDecorator.setText(bv, text);
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemImageMic(), micVis);
	}

	
	/**
	 * The play button shows under the same condition as submit. Its icon is stop while a player
	 * exists and has not finished, and play otherwise, which includes the case where no player
	 * exists yet.
	 */
	private void onDecorateButtonPlay(IAudioRecordController controller) {
		int vis = View.GONE;
		if(!controller.isRecording() && controller.isRecordFinished()) {
			vis = View.VISIBLE;
		}
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemButtonPlay(), vis);
		int imgId = controller.getPlayer() != null && !controller.isPlayFinished() ? R.drawable.sc_av_stop : R.drawable.sc_av_play;
		SCBaseDecorator.setImageResource(controller.getViewHolder().getItemButtonPlay(), imgId);
	}

	
	private void onDecorateProgressAmplitude(IAudioRecordController controller) {
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemProgressAmplitude(), controller.isRecording());
	}

	
	private void onDecorateTextRecording(IAudioRecordController controller) {
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemTextRecording(), controller.isRecording());
	}

	/**
	 * Public, so callers can refresh only the three buttons without touching the recording text or
	 * the amplitude bar.
	 */
	@Override
	public void onDecorateButtons(IAudioRecordController controller) {
		if(controller != null && controller.getViewHolder() != null) {
			onDecorateButtonRecord(controller);
			onDecorateButtonSubmit(controller);
			onDecorateButtonPlay(controller);
		}
	}


    /**
     * Runs the button steps first, then the recording text and the amplitude bar. Those last two
     * follow isRecording directly.
     */
    @Override
    public void decorate(IAudioRecordController controller) {
        if(controller != null && controller.getViewHolder() != null) {
            onDecorateButtons(controller);
            onDecorateTextRecording(controller);
            onDecorateProgressAmplitude(controller);
        }
    }
}
