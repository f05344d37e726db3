/*
 * Drives an audio recording screen: three bound buttons toggle recording, toggle playback of the
 * recorded file, and submit the file path to the request listener. Recording uses MediaRecorder
 * and playback uses MediaPlayer, both on one static path that setOutputFile sets and the recorder
 * set-up extends with a format extension. Timer tasks post to the controller's handler to update
 * the elapsed time and, while recording, the amplitude bar. The recording, record-finished and
 * play-finished flags are read back by the decorator, which is asked to redecorate after each
 * state change.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.audio2.MediaRecorderReflector;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.lib.util.time.Duration;
import com.belmevia.sdk.pub.gui.audiorecord.decorator.IAudioRecordDecorator;
import com.belmevia.sdk.pub.gui.audiorecord.decorator.SCAudioRecordDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCShareAudioEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SCAudioRecordController extends SCBaseController<IAudioRecordViewHolder> implements IAudioRecordController {

	/**
	 * Static, so every controller instance shares one path, and the init methods change it in
	 * place by appending an extension.
	 */
	private static String _filename;
	/**
	 * Its decorate() runs after every state change; setting it to null stops all redecoration.
	 */
	private IAudioRecordDecorator _decorator = new SCAudioRecordDecorator();
	private MediaRecorder _recorder = null;
	private MediaPlayer _player = null;
	private Timer _recordTimer;
	private Timer _playTimer;
	private boolean _isRecording = false;
	private boolean _isRecordFinished = false;
	private boolean _isPlayFinished = false;
	/**
	 * Shared by both timers: whichever timer starts last resets it, and both measure elapsed time
	 * from it.
	 */
	private long _timerStartTime = 0;
	/**
	 * Only the record timer's ticks update it, so it can trail the true length by up to 200 ms.
	 */
	private long _recordedDuration = 0;
	
	public SCAudioRecordController(final View item, final SCViewDescription vd) {
		super(item, vd);
		
	}

    public SCAudioRecordController(final View item, final SCViewDescription vd, IControllerRequestListener requestListener) {
        super(item, vd, requestListener);
    }

    /**
     * Appends ".mp4" to the current name unless it already ends with it, then records AAC in an
     * MPEG-4 container at 16000 Hz.
     * Source must be set before format, and format before output file and encoder, or
     * MediaRecorder throws.
     */
    private void initRecorderForHighAndroid() {
		// On a second recording the name already ends in ".mp4", so this check keeps it from
		// becoming "name.mp4.mp4".
		if(_filename == null || !_filename.endsWith(".mp4"))
			_filename += ".mp4";

		_recorder = new MediaRecorder();
		_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		_recorder.setOutputFile(_filename);

		_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		MediaRecorderReflector.setAudioSamplingRate(_recorder, 16000);
	}

	/**
	 * Used below SDK 10: appends ".amr" unless already present and records AMR narrowband in the
	 * same set-up order.
	 */
	private void initRecorderForLowAndroid() {
		if(_filename == null || !_filename.endsWith(".amr"))
			_filename += ".amr";

		_recorder = new MediaRecorder();
		_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		_recorder.setOutputFile(_filename);
		_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

	}

	private void onBindButtonPlay(final IAudioRecordViewHolder vh) {
		bindClickListener(vh.getItemButtonPlay(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						onButtonPlayClick(v);
					}
				}
				);
	}

	private void onBindButtonRecord(final IAudioRecordViewHolder vh) {
		Ln.d("fc_tmp", "DefaultAudioRecordMediator.onBindButtonRecord() - %s", vh.getItemButtonRecord());
		bindClickListener(vh.getItemButtonRecord(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						onButtonRecordClick(v);
					}
				}
				);

	}

	private void onBindButtonSubmit(final IAudioRecordViewHolder vh) {
		bindClickListener(vh.getItemButtonSubmit(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						onButtonSubmitClick(v);
					}
				}
				);
	}

	/**
	 * Cancels any earlier play timer, then schedules a task that fires at once and every 1000 ms
	 * after. TimerTask runs on the timer's own thread, so each tick posts to the controller's
	 * handler before touching views. For example, 3500 ms after the start the text shows
	 * Duration(3500).
	 */
	private void startPlayTimer() {

		stopPlayTimer();

		_playTimer = new Timer();
		_timerStartTime = System.currentTimeMillis();

		_playTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				SCAudioRecordController.this.getHandler().post(
						new Runnable() {

							@Override
							public void run() {
								try {
									long d = System.currentTimeMillis() - _timerStartTime;
									final Duration dt = new Duration(d);
									SCBaseController.setText(getViewHolder().getItemTextTime(), dt.formatTimeParts(false, false));

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						);
			}
		}, 0, 1000);
	}
	
	/**
	 * Releases any previous player, then prepares synchronously and starts playback of the shared
	 * path. An IOException from setDataSource or prepare is only logged.
	 */
	private void startPlaying() {		
		if(_player != null)
			_player.release();
		_player = new MediaPlayer();
		try {
			_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					_isPlayFinished = true;
					stopPlayTimer();					
					if(_decorator != null) _decorator.decorate(SCAudioRecordController.this);
				}
			});
			// Cleared before prepare so that a replay shows as unfinished.
			_isPlayFinished = false;
			_player.setDataSource(_filename);
			_player.prepare();
			_player.start();
			startPlayTimer();
			if(_decorator != null) _decorator.decorate(SCAudioRecordController.this);
		} catch (IOException e) {
			Ln.e("fc_audiorecord", "prepare() failed");
		}
	}

	/**
	 * Same pattern as the play timer, but it ticks every 200 ms and also feeds the amplitude bar.
	 */
	private void startRecordTimer() {
		stopRecordTimer();

		_recordTimer = new Timer();
		_timerStartTime = System.currentTimeMillis();

		_recordTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				SCAudioRecordController.this.getHandler().post(
						new Runnable() {

							@Override
							public void run() {
								try {
									// A tick can be posted and then run after stopRecording has
									// nulled the recorder; this return skips it.
									if(_recorder == null)
										return;
									_recordedDuration = System.currentTimeMillis() - _timerStartTime;
									final Duration dt = new Duration(_recordedDuration);
									SCBaseController.setText(getViewHolder().getItemTextTime(), dt.formatTimeParts(false, false));
									// MediaRecorder reports the peak since the previous call, so
									// each bar value covers roughly the last 200 ms.
									int amp = _recorder.getMaxAmplitude();
									SCBaseController.setProgress(getViewHolder().getItemProgressAmplitude(), amp);		
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						);
			}
		}, 0, 200);

	}
	
	/**
	 * API 10 (GINGERBREAD_MR1) and above get MP4/AAC, and older devices get AMR. If prepare or
	 * start fails, the recorder is released and nulled, which onButtonRecordClick reads as a
	 * failed start.
	 */
	private void startRecording() {
		if(DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD_MR1)
			initRecorderForHighAndroid();
		else
			initRecorderForLowAndroid();
		try {
			_recorder.prepare();
			_recorder.start(); 						

			SCBaseController.setVisibility(getViewHolder().getItemProgressAmplitude(), View.VISIBLE);
			startRecordTimer();	
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
			_recorder.release();
			_recorder = null;
			Ln.e("fc_audiorecord", "prepare() failed");
		}
	}
	
	private void stopPlayTimer() {
		if(_playTimer != null)
			_playTimer.cancel();
		_playTimer = null;
	}
	
	/**
	 * Only reached from onButtonPlayClick while the player is playing, so _player is non-null
	 * here. Only the buttons are redecorated, and _isPlayFinished keeps its value.
	 */
	private void stopPlaying() {
		// Dispose of the player.
		_player.release();
		_player = null;

		stopPlayTimer();
		
		if(_decorator != null)
			_decorator.onDecorateButtons(this);
	}

	private void stopRecordTimer() {
		if(_recordTimer != null)
			_recordTimer.cancel();
		_recordTimer = null;		
	}

	/**
	 * Does nothing when no recorder exists. The timer is cancelled after the recorder is nulled,
	 * and any tick still pending then returns early.
	 */
	private void stopRecording() {
		if(_recorder == null)
			return;
		try {
			
			_recorder.stop(); 
			_recorder.release();
			_recorder = null;
			
			stopRecordTimer();

			SCBaseController.setProgress(getViewHolder().getItemProgressAmplitude(), 0);
			SCBaseController.setVisibility(getViewHolder().getItemProgressAmplitude(), View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases here too, so a stop() that throws still frees the recorder.
			if(_recorder != null) {
				_recorder.release();
				_recorder = null;
			}
			stopRecordTimer();
			// Undoes the true that onButtonRecordClick set, so a stop that throws does not count
			// as a finished recording.
			_isRecordFinished = false;
		}
	}
	
	@Override
	public MediaPlayer getPlayer() {
		return _player;
	}

	@Override
	public long getRecordedDuration() {
		return _recordedDuration;
	}

	@Override
	public boolean isPlayFinished() {
		return _isPlayFinished;
	}

	@Override
	public boolean isRecordFinished() {
		return _isRecordFinished;
	}

	@Override
	public boolean isRecording() {
		return _isRecording;
	}

	@Override
	public void onButtonPlayClick(View v) {
		Ln.d("fc_tmp", "DefaultAudioRecordMediator.onButtonPlayClick()");
		// After playback completes, isPlaying() is false, so the next click builds a new player
		// and plays from the start.
		if(_player != null && _player.isPlaying()) {
			stopPlaying();
		}
		else {
			startPlaying();
		}		
	}
	
	@Override
	public void onButtonRecordClick(View v) {
		Ln.d("fc_tmp", "DefaultAudioRecordMediator.onButtonRecordClick()");
		// Toggles between start and stop. _isRecording flips after either branch unless starting
		// failed, then the whole view is redecorated.
		if(!_isRecording) {
			startRecording();
		}
		else {
			_isRecordFinished = true;
			stopRecording();
		}
		// After a successful start: !false && non-null gives true. After a failed start the
		// recorder is null, which gives false. After a stop: !true gives false.
		_isRecording = !_isRecording && _recorder != null;
		if(_decorator != null) _decorator.decorate(SCAudioRecordController.this);
	}

	@Override
	public void onButtonSubmitClick(View v) {
		Ln.d("fc_tmp", "DefaultAudioRecordMediator.onButtonSubmitClick()");
		
		// Without a request listener, the click does nothing and the screen stays open.
		if(getRequestListener() != null) {
            getRequestListener().onControllerEvent(new SCShareAudioEvent(_filename));
            finish();
		}		
	}
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
		super.onCreate(context, dispatcher);
		
		if(_decorator != null) _decorator.decorate(this);
	}

	public void setDecorator(IAudioRecordDecorator decorator) {
		_decorator = decorator;		
		// Applies the new decorator at once so the view reflects the current state.
		if(_decorator != null) _decorator.decorate(this);
	}

	@Override
	public void setOutputFile(String filename) {
		_filename = filename;		
	}
	
	@Override
	protected void onBindViewHolder(final IAudioRecordViewHolder vh) {
		Ln.d("fc_tmp", "DefaultAudioRecordMediator.onBindViewHolder()");
		onBindButtonRecord(vh);
		onBindButtonPlay(vh);
		onBindButtonSubmit(vh);
	}

	@Override
	protected IAudioRecordViewHolder onCreateViewHolder(View item, SCViewDescription vd) {
		return new SCAudioRecordViewHolder(item, vd);
	}	
	

	public static class SavedState {
		public long duration;
		boolean isRecordFinished = false;
		String filename = null;
	}
	
}
