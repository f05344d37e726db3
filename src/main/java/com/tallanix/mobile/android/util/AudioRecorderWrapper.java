/*
 * Drives one-at-a-time recording and playback of one audio file through a small state machine:
 * from Idle, startRecording or startPlaying move to Recording or Playing, and the matching stop or
 * playback completion returns to Idle. Recording delegates to AudioRecorderExt while a 200 ms
 * timer reports elapsed time; playback uses a MediaPlayer with a 1 s timer reporting position.
 * Timer callbacks reach the listener on the Timer's background thread.
 */
package com.tallanix.mobile.android.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorderWrapper 
{
	public interface ProgressListener 
	{
		void onProgress(final State state, final long progress, final long max);
	}

	public enum State
	{
		Idle,
		Recording,
		Playing,
		/**
		 * Stopped is only sent to listeners when the record timer hits the maximum; _state itself
		 * never takes this value.
		 */
		Stopped,
		
	}
	
	private String _filename = null;
	private MediaRecorder _mediaRecorder = null;
	private Timer _playTimer;
	private Timer _recordTimer;
	private AudioRecorderExt _recorder;
	private MediaPlayer _player = null;
	
	private long _timerStartTime = 0;

	/**
	 * Milliseconds, either measured by the record timer or read from the file in setFilename.
	 */
	private long _recordedDuration = 0L;
	private State _state = State.Idle;
	private long _maxDuration = 30000;
	public State getState() {
		return _state;
	}

	public long getRecordedDuration() {
		return _recordedDuration;
	}
	
	public void setFilename(final Context ctx, String filename) {
		_filename = filename;
		_recordedDuration = getDuration(ctx).getMillis();
	}
	
	public Timespan getDuration(final Context ctx) {
		final File f = new File(_filename);
		if(f.exists() && f.isFile()){
			// MediaPlayer.create returns null when the file can't be opened, which yields a
			// duration of 0; the player is released at once since it only serves to read the
			// length.
			final MediaPlayer mp = MediaPlayer.create(ctx, Uri.parse(_filename));
			int duration = 0;
			if(mp != null) {
				duration = mp.getDuration();
				mp.release();
			}
			return new Timespan(duration);
		}
		return new Timespan(0L);
	}
	
	public long getMaxDuration() {
		return _maxDuration;
	}

	public void setMaxDuration(long maxDuration) {
		_maxDuration = maxDuration;
	}

	public boolean startRecording(final String filename, final ProgressListener listener) {
		Ln.d("", "AudioRecorder.start() - file: %s", filename);
		
		if(_state != State.Idle) {
			Ln.w("c2app",  "* * * Warning: AudioRecorder.start() - already recording/playing -> ignore. (%s)", _state);
			return false;
		}
		
		_filename = filename;
		
		internalStartRecording(listener);
		
		// internalStartRecording catches its own failures and stays Idle, so the state tells the
		// caller whether recording started.
		return _state == State.Recording;
	}

	private void internalStartRecording(ProgressListener listener) {
		initRecorder();
		
		try {
			
			_recorder.start();
			startRecordTimer(listener);		

			_state = State.Recording;
		} catch (Exception e) {
			e.printStackTrace();

			_state = State.Idle;
			Ln.e("c2app", "prepare() failed");
		}
	}

	public void stop() {
		stopRecording();
		stopPlaying();
	}
	
	public void stopRecording() {
		if(_recorder == null) {
			return;
		}
		try {
			_recorder.stop();
			_recorder = null;
			
			// _recorder.stop joins the writer thread, so by this point the WAV header is complete.
			stopRecordTimer();	
			
			if(_state == State.Recording) {
				_state = State.Idle;
			} else {
				Ln.w("c2app", "* * * Warning: AudioRecorder.stopRecording() - not recording!");
			}
			
		} catch (Exception e) {
			// Any failure still resets to Idle so a later startRecording is not refused.
			e.printStackTrace();
			_recorder = null;
			stopRecordTimer();
			_state = State.Idle;
		}
	}
	
	public boolean startPlaying( final ProgressListener listener) {
		return startPlaying(_filename, listener);
	}
	public boolean startPlaying(final String filename, final ProgressListener listener) {
		Ln.d("c2app", "AudioRecorder.startPlaying() - file: %s (exist: %b)", filename, filename != null && new File(filename).exists());
		
		if(Str.isEmpty(filename)) {
			Ln.w("c2app", "* * * Warning: AudioRecorder.startPlaying() - filename is empty!");
			return false;
		}
		
		if(_state != State.Idle) {
			Ln.d("c2app", "AudioRecorder.startPlaying() - already playing/recording -> ignore (%s)", _state);
			return false;
		}
		
		if(_player != null) {
			_player.release();
		}
		_player = new MediaPlayer();
		
		try {
			
			_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(final MediaPlayer mp) {
					_state = State.Idle;
					
					if(listener != null) {
						// Reports position 0 with _recordedDuration as the maximum.
						listener.onProgress(State.Idle, 0L, _recordedDuration);
					}
					
					stopPlayTimer();
				}
			});
			
			// Set before prepare, which is synchronous; on IOException the catch below puts it
			// back to Idle.
			_state = State.Playing;
			_player.setDataSource(filename);
			_player.prepare();
			_player.start();
			
			
			this.startPlayTimer(listener);
			
			
			return true;
			
		} catch (IOException e) {
			Ln.e("c2app", "prepare() failed");
			_player.release();
			_player = null;
			_state = State.Idle;
			return false;
		}
		
		
	}
	

	
	public void stopPlaying() {
		
		if(_player != null) {
			_player.release();
		}
		_player = null;
		stopPlayTimer();
		
		if(_state == State.Playing) {
			_state = State.Idle;
		} else {
			// stop always calls stopPlaying, so stopping while recording or idle reaches this
			// warning.
			Ln.w("c2app",  "* * * Warning: AudioRecorder.stopPlaying() - not playing!");
		}

	}

	private void startPlayTimer(final ProgressListener listener) {
		
		stopPlayTimer();

		_playTimer = new Timer();
		
		_timerStartTime = System.currentTimeMillis();
		
		_playTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					
					// _player may have been released and nulled by stopPlaying between ticks; the
					// resulting exception is caught and printed.
					long pos = _player.getCurrentPosition();
					
					if(listener != null) {
						listener.onProgress(State.Playing, pos, _player.getDuration());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 0, 1000);
	}

	private void startRecordTimer(final ProgressListener listener) {
		
		stopRecordTimer();

		_recordTimer = new Timer();
		
		// Elapsed recording time is measured from here by wall clock, not from the audio data; the
		// first tick runs immediately, then every 200 ms.
		_timerStartTime = System.currentTimeMillis();
		
		_recordTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					
					if(_recorder == null) {
						return;
					}
					
					_recordedDuration = System.currentTimeMillis() - _timerStartTime;
					
					if(listener != null) {
						// At or past the limit the listener gets State.Stopped with progress and
						// max both _maxDuration, on every tick until stopped, since nothing here
						// stops the recorder; e.g. with the 30000 ms default a tick at 30120 ms
						// reports (Stopped, 30000, 30000).
						if(_recordedDuration >= _maxDuration) {
							Ln.d("c2app", "AudioRecorderWrapper.run() - max duration exceeded -> stop");
							listener.onProgress(State.Stopped, _maxDuration, _maxDuration);
						} else {
							listener.onProgress(State.Recording, _recordedDuration, _maxDuration);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 0, 200);
	}

	private void stopRecordTimer() {
		if(_recordTimer != null) {
			_recordTimer.cancel();
		}
		_recordTimer = null;
	}

	private void stopPlayTimer() {
		if(_playTimer != null) {
			_playTimer.cancel();
		}
		_playTimer = null;
	}
	
	private void initRecorder() {
		_recorder = new AudioRecorderExt();
		_recorder.setOutputFile(_filename);
	}
}
