/*
 * The first play creates a MediaPlayer for the uri, and that player is reused until release. While
 * playback runs, a runnable on the main-thread handler refreshes the seek bar and the run-time
 * label every 500 ms; pause, stop and release remove it. Seek bar progress is in milliseconds,
 * because its maximum is set to the duration when the player is created. The setters wire the
 * click and seek listeners and return this for chaining.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/** Plays one audio file and keeps its play/pause buttons, seek bar and time labels in step.
 *
 */

public class SCAudioViewController {

	private final Context _context;
	private final Uri _uri;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private MediaPlayer _player;
	private View _playView, _pauseView;
	private SeekBar _seekBar;
	private TextView _runtimeView, _totalTimeView;

	/**
	 * Reposts itself only while the player is still playing, so once playback has paused it shows
	 * the position one last time and stops.
	 */
	private final Runnable _progress = new Runnable() {
		@Override
		public void run() {
			if(_player == null)
				return;
			showPosition(_player.getCurrentPosition());
			if(_player.isPlaying())
				_handler.postDelayed(this, 500);
		}
	};

	public SCAudioViewController(Context context, Uri uri) {
		_context = context;
		_uri = uri;
	}

	public SCAudioViewController setPlayView(View v) {
		_playView = v;
		if(v != null)
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) { play(); }
			});
		return this;
	}

	public SCAudioViewController setPauseView(View v) {
		_pauseView = v;
		if(v != null)
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					_handler.removeCallbacks(_progress);
					if(_player != null && _player.isPlaying())
						_player.pause();
					showPlaying(false);
				}
			});
		return this;
	}

	public SCAudioViewController setSeekBar(SeekBar seekBar) {
		_seekBar = seekBar;
		if(seekBar != null)
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
					// Only user drags seek the player; the progress set by showPosition must not
					// feed back into a seek.
					if(fromUser && _player != null)
						_player.seekTo(progress);
				}
				@Override
				public void onStartTrackingTouch(SeekBar s) {}
				@Override
				public void onStopTrackingTouch(SeekBar s) {}
			});
		return this;
	}

	public SCAudioViewController setRuntimeView(TextView v) {
		_runtimeView = v;
		return this;
	}

	public SCAudioViewController setTotalTimeView(TextView v) {
		_totalTimeView = v;
		return this;
	}

	/**
	 * The seek bar maximum and the total time are set only when the player is created, so set
	 * those views before the first play or after release.
	 */
	public void play() {
		if(_player == null) {
			_player = MediaPlayer.create(_context, _uri);
			// MediaPlayer.create returns null when the player cannot be created; play then does
			// nothing.
			if(_player == null)
				return;
			_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) { stop(); }
			});
			if(_seekBar != null)
				_seekBar.setMax(_player.getDuration());
			if(_totalTimeView != null)
				_totalTimeView.setText(format(_player.getDuration()));
		}
		_player.start();
		showPlaying(true);
		_handler.post(_progress);
	}

	/** Stops playback and rewinds to the start. */
	public void stop() {
		_handler.removeCallbacks(_progress);
		// The player is kept and rewound, so the next play starts again from zero without creating
		// a new one.
		if(_player != null) {
			if(_player.isPlaying())
				_player.pause();
			_player.seekTo(0);
		}
		showPosition(0);
		showPlaying(false);
	}

	/**
	 * Frees the player, and a later play creates a new one. The views keep their last state.
	 */
	public void release() {
		_handler.removeCallbacks(_progress);
		if(_player != null)
			_player.release();
		_player = null;
	}

	private void showPlaying(boolean playing) {
		if(_playView != null)
			_playView.setVisibility(playing ? View.GONE : View.VISIBLE);
		if(_pauseView != null)
			_pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private void showPosition(int ms) {
		if(_seekBar != null)
			_seekBar.setProgress(ms);
		if(_runtimeView != null)
			_runtimeView.setText(format(ms));
	}

	private static String format(int ms) {
		int s = ms / 1000;
		// Minutes are not capped at 60: 125000 ms gives 2:05, and 3725000 ms gives 62:05.
		return String.format("%d:%02d", s / 60, s % 60);
	}
}
