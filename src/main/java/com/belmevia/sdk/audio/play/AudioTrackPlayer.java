/*
 * Plays decoded 16-bit PCM through an Android AudioTrack in streaming mode and supplies subclasses
 * with the thread body that drives playback. Construction stores the stream parameters, sizes the
 * buffer as a multiple of the platform minimum and creates the track. run() then calls playSync()
 * when a peer capture source is set, or playAsync() otherwise, and releases the track in its
 * finally block. Subclasses push samples through writeSamples(), which counts what was accepted so
 * that getPendingFrames() and getAvailableSpace() can compare it with the track's playback head. A
 * static lock keeps the run() bodies of different players from overlapping.
 */
package com.belmevia.sdk.audio.play;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Play;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.audio.CaptureSource;
import com.belmevia.sdk.audio.codec.Codec;
import com.belmevia.sdk.b.c.rtp.JitterBufferStream;
import com.belmevia.sdk.pub.core.C2CallSdk;

public abstract class AudioTrackPlayer extends Play {

	public interface Listener {

	}

	/**
	 * Shared by every instance; run() holds it for the whole playback, so two players' run()
	 * bodies cannot execute at the same time.
	 */
	private static Object lock = new Object();

	private final short[] silenceBuffer = new short[160];

	/**
	 * Serves as the loop condition of both subclass play loops. It is true while playback should
	 * continue and is cleared by stopProcessing().
	 */
	private boolean dropSilence = true;

    private AudioTrack audioTrack;
    
    private final JitterBufferStream packetReader;
    
    private final int streamType;
    private final int sampleRate;
    private final int channelConfig;
    private final int audioFormat;
    
    /**
     * Running total of shorts accepted through writeSamples(). getPendingFrames() subtracts the
     * playback head from it.
     */
    private int framesWritten;
    
    private Codec config;
    
    /**
     * In bytes, as AudioTrack.getMinBufferSize() reports it, multiplied by the buffer factor.
     */
    private int bufferSize;

	private CaptureSource peer;
	private Listener listener = null;

    /**
     * Delegates with a voice-call stream, 8 kHz, mono and 16-bit PCM.
     */
    public AudioTrackPlayer(RTPSession rtpSession, int bufferFactor) {
    	this(rtpSession, AudioManager.STREAM_VOICE_CALL, 8000, 
        		AudioFormat.CHANNEL_CONFIGURATION_MONO, 
        		AudioFormat.ENCODING_PCM_16BIT, bufferFactor);
    }
    
    /**
     * Factors below 1 throw IllegalArgumentException. For example, if the platform minimum were
     * 640 bytes, a factor of 2 would give 1280.
     */
    private void initBufferSize(int f) {
    	if(f < 1)
    		throw new IllegalArgumentException();
    	bufferSize =  f * AudioTrack.getMinBufferSize(this.sampleRate,
    			this.channelConfig, this.audioFormat);
    	
    	Ln.d("fc_tmp", "Play bufferSize: %d", bufferSize);
    }
    
    /**
     * Builds a streaming track from the stored parameters and turns the speakerphone off. Any
     * exception is printed and swallowed, which leaves audioTrack with its previous value.
     */
    private void createAudioTrack() {
    	 try {
    		 this.audioTrack = new AudioTrack(getStreamType(), getSampleRate(),
    				 getChannelConfig(), getAudioFormat(), getBufferSize(),
    				 AudioTrack.MODE_STREAM);
    		 
    		// disable use phone speaker
    		 AudioManager audioManager = (AudioManager)C2CallSdk.instance().getContext().getSystemService(Context.AUDIO_SERVICE);
    		 audioManager.setSpeakerphoneOn(false);
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    public int getAudioFormat() {
    	return audioFormat;
    }
    
    /**
     * Halves the byte size for 16-bit audio to get sample slots, then subtracts the samples still
     * queued. For example, 640 bytes gives 320 slots, and with 200 pending, 120 remain.
     */
    public int getAvailableSpace() {
       	return getBufferSize() / (audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1) - getPendingFrames();
    }
    
    /**
     * Counts shorts written but not yet played, which equals frames for mono.
     */
    public int getPendingFrames() {
    	int head = getAudioTrack().getPlaybackHeadPosition();
    	
    	return framesWritten - head;
    }
    
    public int getBufferSize() {
    	return bufferSize;
    }
    
    public int getChannelConfig() {
    	return channelConfig;
    }
    
    /**
     * Releases the track when the object is collected. Exceptions are printed so that
     * super.finalize() still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try	{
            release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    public Codec getConfig() {
		return config;
	}

	public JitterBufferStream getPacketReader() {
		return packetReader;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getStreamType() {
		return streamType;
	}
	
	public CaptureSource getPeer() {
		return peer;
	}
	
	public AudioTrack getAudioTrack() {
		return audioTrack;
	}
    
    /**
     * Recreates the track first when it is not in the initialized state, for example after
     * release(), and then starts it.
     */
    public void startPlayback() {

    	if(!isTrackInitialized()) {
			createAudioTrack();
		}
    	
		audioTrack.play();
    }
    
    public boolean isDropSilence() {
		return dropSilence;
	}
    
    public final boolean isTrackInitialized() {
		return audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
	}
    
    /**
     * Does nothing when no track exists or the track never initialized.
     */
    public void stopPlayback() {
    	if(audioTrack == null)
    		return;
    	
    	if(isTrackInitialized())
    		audioTrack.stop();
    }
    
    public abstract void playAsync() throws Exception;

    public abstract void playSync();
    
    /**
     * Synchronized both on the instance and on the static lock. With a peer, samples go to the
     * peer instead of this track.
     */
    @Override
	public synchronized void run() {
		synchronized (lock) {
			
			try {
				Thread.currentThread().setName("PlayThread");
				
				if(getPeer() != null) {
					playSync();
				} else {
					playAsync();
				}
				
			} catch (Exception e) {
				SipLogger.error("Play", e);
			} finally {
				release();
				
				SipLogger.debug("Play: ...done!");
			}
		}
	}
    
    /**
     * Only touches this player's own track when no peer is set, because with a peer the samples
     * are played elsewhere.
     */
    public void startLocal() {
    	if(getPeer() == null) {
    		startPlayback();
    	}
    }

	@Override
	public void setRtpSession(RTPSession rtpSession) {
		super.setRtpSession(rtpSession);
	}

	/**
	 * Clearing the flag ends the subclass play loop at its next check, which comes after the
	 * current readPacket() returns.
	 */
	@Override
	public void stopProcessing() {
		SipLogger.debug("Play: StopProcessing...");
		setDropSilence(false);
	}

	public void stopLocal() {
		if(getPeer() == null)
    		stopPlayback();
    }

	/**
	 * The session must be set before the jitter buffer is built, because the buffer is given
	 * getRtpSession().
	 */
	public AudioTrackPlayer(RTPSession rtpSession, int streamType, int sampleRate, int channelConfig,
            int audioFormat, int bufferFactor) {
        // Store parameters
    	setRtpSession(rtpSession);
    	packetReader = new JitterBufferStream(getRtpSession());
        this.streamType = streamType;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        

        // Must come before createAudioTrack(), which passes getBufferSize() to the AudioTrack.
        initBufferSize(bufferFactor);

        createAudioTrack();
    }
    
    /**
     * Stops the track (only when no peer is set) before releasing its native resources.
     */
    public void release() {
    	stopLocal();
    	this.audioTrack.release();
    }
    
    public void setDropSilence(boolean dropSilence) {
		this.dropSilence = dropSilence;
	}
    
    /**
     * Calls AudioTrack.write() repeatedly until all len shorts are accepted, stopping early if a
     * call returns zero or a negative error code. For example, 160 shorts taken as 100 and then 60
     * returns 160. Only the accepted count is added to framesWritten.
     */
    public int writeSamples(short[] data, int len) {
    	int nwrite = 0;
    	
    	while(len > 0) {
    		int n = getAudioTrack().write(data, nwrite, len);
    		
    		// TODO: Proper error handling
    		if(n <= 0)
    			break;
    		nwrite += n;
    		len -= n;
    	}
    	
    	framesWritten += nwrite;
    	
    	return nwrite;
    }
    
    public void setConfig(Codec config) {
		this.config = config;
	}
    
}
