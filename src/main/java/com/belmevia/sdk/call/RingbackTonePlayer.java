/*
 * Plays a bundled ringback tone on the voice call stream and repeats it. Each time playback
 * completes while playing is true, a Timer schedules a restart from the beginning after
 * replayDelayMs. start sets the flag and plays; stop clears the flag and pauses, which also turns
 * a replay that is already scheduled into a no-op.
 */
package com.belmevia.sdk.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.belmevia.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class RingbackTonePlayer {
	
	private MediaPlayer player;
	private boolean playing = false;
	private final Timer timer = new Timer();
    /**
     * Assigned only after the player is prepared, so it stays 0 if setup throws earlier.
     */
    private long replayDelayMs;
	
	private class CompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer player) {
            if (playing)
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (playing) {
                            RingbackTonePlayer.this.playFromStart();
                        }
                    }
                }, replayDelayMs);
		}
	}

    public RingbackTonePlayer(Context ctx) {
        this(ctx, 2000);
    }

    /**
     * Setup failures are printed, not thrown, so the object is still created. playFromStart skips
     * its work when player is null.
     */
    public RingbackTonePlayer(Context ctx, long replayDelayMs){
		try {

            AssetFileDescriptor fd = ctx.getResources().openRawResourceFd(R.raw.ringout);
			player = new MediaPlayer();
			// Looping is off so the completion listener runs after each pass and can insert the
			// replay delay.
			player.setLooping(false);
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.prepare();
			player.setOnCompletionListener(new CompletionListener());

            this.replayDelayMs = replayDelayMs;
		} catch (Exception e) {
			e.printStackTrace();
		}

        System.out.println("init ringbacktoneplaye done");
	}
	
	private void playFromStart(){
		if(player == null){
			return;
		}
		// Seeking to 0 makes a start after stop play from the beginning rather than from where the
		// pause left off.
		player.seekTo(0);
		if(!player.isPlaying()){
            player.start();
		}
	}

	public void start(){
		this.playing = true;
        playFromStart();
	}
	
	public void stop(){
		// The flag is cleared before pausing, so a replay task that is already scheduled sees
		// false and does nothing.
		if(this.playing){
			this.playing = false;
			if(player != null && player.isPlaying()){
				player.pause();
			}
		}
	}

}
