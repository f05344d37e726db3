/*
 * Base for Android capture threads that feed an RTP session. The constructor stores the format,
 * sizes the buffer from AudioRecord's minimum and builds the recorder at once. run() then drives
 * one subclass loop until the active flag drops, and closes in a finally block, so the recorder is
 * released once run returns. A static lock serialises recorder creation and every run() across all
 * instances, so a second capture's constructor waits while another capture is running. When a
 * CaptureSource is set, run() uses the echo-cancelling loop instead of the recorder loop.
 */
package com.belmevia.sdk.audio.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.audio.CaptureSource;
import com.belmevia.sdk.audio.codec.Codec;

public abstract class AudioCapture extends Capture implements Runnable {
	// ---------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------
	
	public AudioCapture(RTPSession sess, int bufferSizeXMinBufferSize) {
		// Defaults to the microphone at 8000 Hz, mono, 16-bit PCM; the last argument multiplies
		// the platform's minimum buffer size.
		this (sess, AudioSource.MIC, 8000, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSizeXMinBufferSize);
	}
	
	/**
	 * Buffer size is the multiplier times AudioRecord.getMinBufferSize for the stored rate,
	 * channel and format, so 1 gives the minimum itself and values below 1 throw
	 * IllegalArgumentException. It reads those three fields, so they must be assigned first.
	 */
	private void setBufferSize(int bufferSizeXMBS)
	{
		if(bufferSizeXMBS < 1)
			throw new IllegalArgumentException();
		
		mBufferSize = bufferSizeXMBS * AudioRecord.getMinBufferSize(mSampleRate,
					mChannelConfig, mAudioFormat);
	}
	/**
	 * Any failure is only logged, which leaves mRecorder null or uninitialised, so callers check
	 * isInitialized. It also clears the global silence flag that captureLoop reads.
	 */
	private void initRecord()
	{
		synchronized(lock) {
			try {
				Ln.d("AudioCapture", "initRecord()");
				this.mRecorder = new AudioRecord(getAudioSource(),
						getSampleRate(),
						getChannelConfig(),
						getAudioFormat(),
						getBufferSize());
				setGlobalSilence(false);
			} catch (Exception e) {
				SipLogger.error("Capture", e);
			}
		}
	}
	
	
	
	/**
	 * Stops capture, then releases the recorder. It is called from run's finally and from
	 * finalize, and a repeated call leaves an already-null recorder untouched.
	 */
	public void close()
	{
		Ln.d("AudioCapture", "close()");
		stopCapture();
		releaseRecorder();
	}
	


	public int getAudioFormat() {
		return mAudioFormat;
	}



	public int getAudioSource() {
		return mAudioSource;
	}


	@Override
	protected void finalize() throws Throwable {
		close();

		super.finalize();
	}
	public Codec getCodec() {
		return mCodec;
	}
	public AudioRecord getRecorder() {
		return mRecorder;
	}
	
	
	public int getSampleRate() {
		return mSampleRate;
	}
	public CaptureSource getSource() {
		return mSource;
	}
	public int getBufferSize() {
		return mBufferSize;
	}
	
	public int getChannelConfig() {
		return mChannelConfig;
	}
	public boolean isActive() {
		return active;
	}
	/**
	 * Returns false if no recorder was created or it was already released.
	 */
	public boolean isInitialized()
	{
		return this.mRecorder != null && this.mRecorder.getState() == AudioRecord.STATE_INITIALIZED;
	}

	public void releaseRecorder()
	{
		if(this.mRecorder == null)
			return;
		Ln.d("AudioCapture", "release()");
		this.mRecorder.release();
		// Clearing the field after release makes later isInitialized, stopRecording or release
		// calls see no recorder.
		this.mRecorder = null;
	}
	public void stopRecording() {
		if(this.mRecorder == null)
			return;
		
		// AudioRecord.stop throws IllegalStateException on a recorder that is not initialised, so
		// it is skipped then.
		if(isInitialized()) {
			Ln.d("AudioCapture", "stopRecording()");
			this.mRecorder.stop();
		}
    }

	public void startRecording() {
	    Ln.d("AudioCapture", "startReording()");
	    if (this.mSource != null) {
			this.mSource.stop();
			return;
		}
	    this.mRecorder.startRecording();
    }

	public void stopCapture() {
		if (mSource != null) {
			this.mSource.start();
		} else {
			stopRecording();
		}
	}
	
	@Override
	public void run() {
		// Holds the static lock for the whole capture, so only one AudioCapture records at a time
		// in the process.
		synchronized(lock) {
			try {
				try {
					Thread.currentThread().setName("CaptureThread");
					Ln.d("AudioCapture", "start capture()");
					// with a capture source the echo cancelling loop is used instead of the recorder loop
					if (mSource != null) {
						captureWithEchoCancellation();
					} else {
						captureLoop();
					}
				} catch (Exception e) {
					SipLogger.error("Capture", e);
				} finally {
					Ln.d("AudioCapture", "finish capture()");
					// Runs on every exit (EOF, stop or exception), so recording again needs a new
					// instance.
					close();
				}
			} finally {
				SipLogger.debug("Capture: ...done!");
			}
		}
	}
	
	
	@Override
	public void stopProcessing() {
		SipLogger.debug("Capture: StopProcessing...");
		// Only clears the flag; the loops notice it after their current read or readPacket call
		// returns.
		setActive(false);
	}
	
	
	public abstract void captureLoop();
	public abstract void captureWithEchoCancellation();
	
	
	
	// ---------------------------------------------------------------------------------------------
	// MEMBERS
	// ---------------------------------------------------------------------------------------------
	private CaptureSource mSource;
	private static Object lock = new Object();
	private int mAudioSource;
	private Codec mCodec;
	private AudioRecord mRecorder;
	/**
	 * Volatile so that a stopProcessing call from another thread is seen by the capture loop.
	 */
	private volatile boolean active;
	private int mSampleRate;
	private int mChannelConfig;
	private int mAudioFormat;
	private int mBufferSize;
	



	public void setActive(boolean active) {
		Ln.d("AudioCapture", "Set active: %b", active);
		this.active = active;
	}





	public AudioCapture(RTPSession sess, int aAudioSource, 
			int aSampleRate, int aChannelConfig, int aAudioFormat,
			int aBufferSizeXMBS) {
		setRtpSession(sess);
		this.active = true;

		this.mAudioSource = aAudioSource;
		this.mSampleRate = aSampleRate;
		this.mChannelConfig = aChannelConfig;
		this.mAudioFormat = aAudioFormat;
		setBufferSize(aBufferSizeXMBS);

		initRecord();
	}
	
	public void setCodec(Codec codec) {
	    mCodec = codec;
    }
	
	
	
}
