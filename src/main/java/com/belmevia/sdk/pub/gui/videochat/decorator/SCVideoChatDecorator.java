/*
 * Fills video chat views from call data. Statistics are formatted on the calling thread and then
 * posted to the controller's handler, which sets the texts only while the info container is
 * visible. Quality values 0 to 3 pick matching icons, and any other value shows level 3. The
 * speaker and mic buttons show the current speakerphone and global capture-silence state.
 */
package com.belmevia.sdk.pub.gui.videochat.decorator;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoChatController;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoChatViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SCVideoChatDecorator extends SCBaseDecorator<IVideoChatController>  implements IVideoChatDecorator {

	/**
	 * Gives at least one integer digit and exactly two decimals, e.g. 3.14159 becomes "3.14" and
	 * 0.5 becomes "0.50".
	 */
	private final NumberFormat 	_formatter = new DecimalFormat("#0.00");
	
	
	public SCVideoChatDecorator() {
		super();
	}
	
	@Override
	public void decorate(IVideoChatController controller) {

	}

	@Override
	public void decorateCallStatistics(final IVideoChatController controller, final CameraSettings settings) {
		// Returns silently when any input is missing.
		if(settings == null || controller == null || controller.getViewHolder() == null) return;
		
		// The values are divided by 1024 and shown with a kB suffix, e.g. 3072 becomes "3.00kB".
		final float statInKbPerSecond = settings.getContrast() / 1024.0f;
		final float statOutKbPerSecond = settings.getSaturation() / 1024.0f;
		final String connection  = settings.getMode().toString();
		final String fps = _formatter.format(settings.getHue()) + " / " + _formatter.format(settings.getBrightness());
		final String dataRate = _formatter.format(statInKbPerSecond)  + "kB / " + _formatter.format(statOutKbPerSecond) + "kB"; 
		final String lostPackts = _formatter.format(settings.getSharpness());
		// Produces "width x height / preview width x preview height", e.g. "640x480 / 320x240".
		final String resolution = String.valueOf(settings.getResolution().width) + "x" + String.valueOf(settings.getResolution().height) + " / " + String.valueOf(settings.getPreviewResolution().width) + "x" + String.valueOf(settings.getPreviewResolution().height);
		final String encodingTime = String.valueOf(settings.getRotation()) + " ms/frame";
		
		// All strings are built before posting, so the Runnable only sets texts on the handler's
		// thread.
		controller.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				final IVideoChatViewHolder vh = controller.getViewHolder();
				// The view holder is checked again because it may be gone by the time the Runnable
				// runs.
				if(vh == null) return;
				if(!isVisible(controller.getViewHolder().getItemContainerInfo())) return;
				
				setText(vh.getItemTextConnection(), connection);
				setText(vh.getItemTextDataRate(), dataRate);
				setText(vh.getItemTextFPS(), fps);
				setText(vh.getItemTextLostPackets(), lostPackts);
				setText(vh.getItemTextResolution(), resolution);
				setText(vh.getItemTextEncodingTime(), encodingTime);
			}
		});

	}
	
	/**
	 * Decorates the connection quality indicator
	 */
	@Override
	public void decorateConnectionQuality(final IVideoChatController controller, int quality) {
		// Examples: 2 selects the quality2 icon, while 7 or -1 fall to the default quality3 icon.
		Ln.d("fc_vstat", "DefaultVideoCallDecorator.decorateConnectionQuality() - %d", quality);
		
		// Unlike decorateCallStatistics, this method does not check the controller for null.
		if(controller.getViewHolder() == null) return;

		int resId = R.drawable.sc_icon_connection_quality3;
		
		switch(quality) {
		case 0: {
			resId = R.drawable.sc_icom_connection_quality0;
			break;
		}
		case 1: {
			resId = R.drawable.sc_icon_connection_quality1;
			break;
		}
		case 2: {
			resId = R.drawable.sc_icon_connection_quality2;
			break;
		}
		case 3: {
			resId = R.drawable.sc_icon_connection_quality3;
			break;
		}
		default: {
			resId = R.drawable.sc_icon_connection_quality3;
		}
		
		}
			
		final int resIdIf = resId;	
		
		setImageResource(controller.getViewHolder().getItemImageQuality(), resIdIf);
		
	}

	@Override
	public void decorateButtonStates(IVideoChatController controller) {
		// The mic counts as on whenever Capture is not globally silenced.
		boolean speaker = AudioUtil2.isSpeakerphoneOn(controller.getContext());
		boolean micOn = !Capture.isGlobalSilence();
		
		int resIdSpeaker = speaker ? R.drawable.sc_device_access_volume_on : R.drawable.sc_device_access_volume_muted;
		int resIdMic = micOn ? R.drawable.sc_device_access_mic : R.drawable.sc_device_access_mic_muted;
		
		// Unlike the statistics texts, these images are set directly on the calling thread.
		SCBaseDecorator.setImageResource(controller.getViewHolder().getItemButtonSpeaker(), resIdSpeaker);
		SCBaseDecorator.setImageResource(controller.getViewHolder().getItemButtonMic(), resIdMic);
	}

}
