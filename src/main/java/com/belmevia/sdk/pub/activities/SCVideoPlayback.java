/*
 * Plays one video, given as a URL or a local file path in the launching intent, in a VideoView
 * with a play button and a pause button. Both button handlers choose startPlayer or pausePlayer
 * from the view's isPlaying state, and those methods swap which button is visible through
 * tooglePausePlay. The paused flag decides whether startPlayer resumes the current video or loads
 * the source again, and onDestroy stops playback.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import java.io.File;

public class SCVideoPlayback extends Activity{
	
	public static final String LOGTAG = "VIDEOPLAYBACK";
	
	/**
	 * Read from the intent in onCreate; when both are set, url takes precedence over filename in
	 * startPlayer.
	 */
	protected String url = null;
	protected String filename = null;
    protected VideoView videoView = null;
    protected View playbackControlsContainer = null;
    protected View 	btnPlayback = null;
    protected View 	btnPause = null;
    protected View playbackContainer = null;
    /**
     * Set only by pausePlayer and cleared by startPlayer, so the next start resumes from the
     * paused position instead of reloading the source.
     */
    private boolean paused = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		url = getIntent().getStringExtra("com.belmevia.sdk.VideoPlayback.url");
		filename  = getIntent().getStringExtra("com.belmevia.sdk.VideoPlayback.filename");
		
		setContentView(R.layout.sc_video_playback_activity);
		
		
		playbackControlsContainer = findViewById(R.id.playbackControlsContainer);
		playbackContainer = findViewById(R.id.sc_video_playback_container);

		btnPlayback 	= findViewById(R.id.btnPlayback);
		btnPause 		= findViewById(R.id.btnPause);
		
		videoView = (VideoView)findViewById(R.id.sc_video_capture_playback);
		
		videoView.setClickable(false);
		
		
	}
	
	@Override
	protected void onDestroy() {
		stopPlayer();
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}



	/**
	 * Registers a completion listener that shows the play button again once the video ends, unless
	 * btnPlayback is null.
	 */
	protected void initVideoView(){
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(btnPlayback != null){
					tooglePausePlay(true);
				}
			}
		});
	}
	
	
	/**
	 * Uses the same logic as onBtnPlaybackClicked, so either button toggles between pause and play
	 * depending on what the view reports.
	 */
	public void onBtnPauseClicked(View view){
		if(videoView.isPlaying()){
			pausePlayer();
			
		}else{
			startPlayer();
		}
	}

	public void onBtnPlaybackClicked(View view){
		if(videoView.isPlaying()){
			pausePlayer();
		}else{
			startPlayer();
		}
	}

	
	protected void tooglePausePlay(boolean bShowPlayback) {
		if(bShowPlayback){
			btnPlayback.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
		}else{
			btnPlayback.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
		}
	}  	
	


	public void pausePlayer() {

		if (videoView.isPlaying()) {
			tooglePausePlay(true);
			videoView.pause();
			paused = true;
		}
	}	

	public void startPlayer() {

		Ln.e(LOGTAG, "startPlayer");
		try {
			if (videoView.isPlaying()) {
				Ln.e(LOGTAG, "already playing...");
				return;
			}
			// Resuming skips the source setup, because the VideoView still holds the earlier
			// source and start() continues from the pause point.
			if (paused) {
				paused = false;
				tooglePausePlay(false);
				videoView.start();
				return;
			}
			// With no source at all, nothing happens and the buttons stay as they are.
			if (filename == null && url == null) {
				return;
			}

			tooglePausePlay(false);
			Uri uri = null;
			if (url != null) {
				uri = Uri.parse(url);
			} else {
				// A file path becomes a file URI; for example, /sdcard/a.mp4 becomes
				// file:/sdcard/a.mp4.
				uri = Uri.parse((new File(filename)).toURI().toString());
			}
			
			Ln.e("fc_tmp", "SCVideoCapture.startPlayer() - media URI: %s", uri);

			// Playback begins only in onPrepared, because setVideoURI below prepares the media
			// asynchronously. Both listeners are set before that call.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					Ln.e("fc_tmp", "SCVideoCapture.onPrepared()");
					videoView.start();				
				}
			});
			
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Ln.d("fc_tmp", "SCVideoCapture.onError: " + what + " / " + extra);
					tooglePausePlay(false);
					// Returning false leaves the error unhandled here, so VideoView goes on with
					// its own error handling.
					return false;
				}
			});			
			
			
			videoView.setVideoURI(uri);
			videoView.requestFocus();
		} 
		catch (Exception e) {
			Ln.e("fc_tmp", "SCVideoCapture.startPlayer()", e);
			tooglePausePlay(false);
		}
	}

	/**
	 * Does nothing unless the video is playing, so a paused video is left as it is when the
	 * activity is destroyed.
	 */
	public void stopPlayer() {
		if (videoView.isPlaying()) {
			tooglePausePlay(false);
			videoView.stopPlayback();
			videoView.seekTo(0);
		}
	}


}
