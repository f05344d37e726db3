/*
 * Wraps one native RTP session, named by the handle that NativeRtp.create returns, and forwards
 * each call to the NativeRtp singleton with that handle. Every forwarding method catches any
 * Throwable, prints it, sets _state to Error and returns a sentinel instead of throwing. Most
 * methods first require _state to be Initialized; init, setRtpTunnel, startSession, stopSession,
 * addRtpPeer and the payload-type calls skip that check. Decoded frames come back from
 * readDecodedVideoFrame as ByteBuffers and are passed back through releaseByteBuffer. destroy
 * releases the native session at most once, whether it is called explicitly or from finalize.
 */
package com.belmevia.lib.android.nativertp.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.belmevia.lib.android.nativertp.jni.NativeRtp;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class NativeRtpContext {

	// ===========================================================
	// Constants
	// ===========================================================
	public interface IStateListener {
		void onPreStop();
	}
	
	public enum State {
		None,
		Error,
		Initialized
	}
	
	// ===========================================================
	// Fields
	// ===========================================================
	private long 						 							_id;
	/**
	 * Only the constructor sets Initialized, so once any call moves this to Error, every
	 * state-checked method returns its sentinel without reaching native code for the rest of this
	 * object's life.
	 */
	private State									_state = State.None;
	/**
	 * Starts out wrapping null, so stopSession can call get() without first checking the reference
	 * itself.
	 */
	private WeakReference<IStateListener> _stateListener = new WeakReference<IStateListener>(null);
	
	/**
	 * Holds one slot fewer than there are FrameInfo.Index constants; every readDecodedVideoFrame
	 * call shares this array and passes it to frameInfo.update after each read.
	 */
	private final int[]								_frameInfoData = new int[FrameInfo.Index.values().length - 1];
	
	/**
	 * Cleared only after stopSession's native call returns normally; it leaves _state unchanged,
	 * so state-checked methods still reach native code afterwards.
	 */
	private boolean										_isValid = true;
	/**
	 * Makes destroy release the native handle at most once, whether it is called directly, from
	 * finalize, or both.
	 */
	private boolean						_destroyed = false;
	// ===========================================================
	// Ctor
	// ===========================================================
	public NativeRtpContext() {
		// If create throws, _id keeps its default of 0 and _state becomes Error, so state-checked
		// methods return their sentinel.
		try {
			_id = NativeRtp.instance().create();
			_state = State.Initialized;
		} catch (Throwable t) {
			_state = State.Error;
			t.printStackTrace();
		}
	}

	/**
	 * Runs destroy when the object is collected; if destroy already ran, it returns -1 without
	 * touching native code, and any throw is logged, not propagated.
	 */
	@Override
	protected void finalize() {
		try {			
			this.destroy();
			
		} catch (Throwable t) {
			Ln.e("fc_native", "finalize", t);
		}
	}

	// ===========================================================
	// Getters
	// ===========================================================
	public long getId() {
		return _id;
	}
	
	public void setStateListener(IStateListener listener) {
		_stateListener = new WeakReference<IStateListener>(listener);
	}
	
	public boolean isValid() {
		return _isValid;
	}
	
	// ===========================================================	
	// Implementation
	// ===========================================================
	
	public int destroy() {
        // A repeat call returns -1. The flag is set before the native call, so even when that call
        // throws and -1000 is returned, later calls (including the one from finalize) do not retry
        // it.
        if(_destroyed) {
            return -1;
        }
        _destroyed = true;

		try {
			return NativeRtp.instance().destroy(_id);
		} catch (Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}	
		return -1000;
	}
	
	/**
	 * Only when native init returns 0 does this size an audio buffer option from the platform
	 * minimum record and playback buffers at 44100 Hz, mono, 16-bit. A non-zero native result is
	 * returned unchanged and the option is left unset.
	 */
	public int init(String videoOutTo, int localPort, int remotePort,
			int videoClockRate) {

		try {
            int ret = NativeRtp.instance().init(_id, videoOutTo, localPort,
                    remotePort, videoClockRate);
            if(ret == 0) {
                int input_buffer_length = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                int output_buffer_length = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

                // audio buffer latency in ms plus a margin, capped at 180 ms
                int buffer_length_ms = (input_buffer_length + output_buffer_length) * 1000 / 44100 + 20;
                // Example: if both minimum sizes are 3528, then 7056 * 1000 / 44100 = 160, and
                // adding 20 gives 180, which passes unchanged. A sum of 8820 gives 200 + 20 = 220,
                // which is clamped to 180.
                if(buffer_length_ms > 180) {
                    buffer_length_ms = 180;
                }
                // The result of this call is discarded, so init reports only the native init
                // result.
                NativeRtp.instance().setIntOption1(_id, 1, buffer_length_ms);
            }
            return ret;

		} catch (Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}

		return -1000;
	}
	
	/**
	 * This method and the four after it are not gated on _state, so they reach native code even
	 * after an earlier failure; each returns -1000 only when its own call throws.
	 */
	public int setRtpTunnel(Long rtpTunnelContext) {
		try {
			return NativeRtp.instance().setRtpTunnel(_id, rtpTunnelContext);
		} catch (Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1000;
	}

	public int startSession(boolean withAudio, boolean withVideo) {
		try {
			return NativeRtp.instance().startSession(_id, withAudio, withVideo);
		} catch (Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1000;
	}
	
	/**
	 * The order matters here: the listener's onPreStop runs before the native stop, and only then
	 * is the listener dropped and the context marked invalid. If onPreStop or the native call
	 * throws, neither of those last steps happens and -1000 is returned.
	 */
	public int stopSession() {
		try {
			if(_stateListener.get() != null) {
				_stateListener.get().onPreStop();
			}
			int r = NativeRtp.instance().stopSession(_id);
			setStateListener(null);
			_isValid = false;
			return r;
			
		} catch (Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1000;
	}
	
	public int addRtpPeer(String remoteHost, int remotePort) {
		try {
			return NativeRtp.instance().addRtpPeer(_id, remoteHost, remotePort);
		} catch (Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1000;
	}

	public int setPayloadType(int payloadType) {
	    try {
	        return NativeRtp.instance().setPayloadType(_id, payloadType);
	    } catch (Throwable t) {
	        t.printStackTrace();
	        _state = State.Error;
	    }
	    return -1000;
	}

	public int getPayloadType() {
	    try {
	        return NativeRtp.instance().getPayloadType(_id);
	    } catch (Throwable t) {
	        t.printStackTrace();
	        _state = State.Error;
	    }
	    return -1000;
	}
	
	/**
	 * Returns null when _state is not Initialized or when anything in the try throws. frameInfo
	 * must be non-null, because a NullPointerException from update is caught like any other error:
	 * it moves _state to Error and the method returns null.
	 */
	public ByteBuffer readDecodedVideoFrame(FrameInfo frameInfo) {
		if(_state != State.Initialized) {
			return null;
		}
		try {
			
			ByteBuffer b = (ByteBuffer)NativeRtp.instance().readDecodedVideoFrame(_id, _frameInfoData);
			frameInfo.update(_frameInfoData);
			return b;
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return null;
	}
	
	/**
	 * Returns -1000 when not Initialized but -1 when the native call throws, so callers can tell
	 * the two failures apart. The next four methods follow the same -1000/-1 split.
	 */
	public int releaseByteBuffer(ByteBuffer byteBuffer) {
		if(_state != State.Initialized) {
			return -1000;
		}
		try {			
			return NativeRtp.instance().releaseByteBuffer(_id, byteBuffer);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int encodeAndSendVideoFrame(byte[] data, int width, int height, int rowStride, int pixelStride, int pts, boolean key) {
		if(_state != State.Initialized) {
			return -1000;
		}
		try { 
			return NativeRtp.instance().encodeAndSendVideoFrame(_id, data, width, height, rowStride, pixelStride, pts, key);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}
	
	public int setRotateCameraImage(int degrees) {
		if(_state != State.Initialized) {
			return -1000;
		}
		try {
			return NativeRtp.instance().setRotateCameraImage(_id, degrees);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int getLastDecodedVideoFrameOrientation() {
		if(_state != State.Initialized) {
			return -1000;
		}
		try {
			return NativeRtp.instance().getLastDecodedVideoFrameOrientation(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	/**
	 * Both int sentinels, -1000 and -1, are widened to long here.
	 */
	public long getLastDecodedVideoFrameSsrc() {
		if(_state != State.Initialized) {
			return -1000;
		}
		try {
			return NativeRtp.instance().getLastDecodedVideoFrameSsrc(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	/**
	 * This method and every method below it up to setMutePlayFile return the same value for a
	 * failed state check and for a thrown error (false, -1 or null), so callers cannot tell the
	 * two apart.
	 */
	public boolean isPeerFound() {
		if(_state != State.Initialized) {
			return false;
		}
		try {
			return NativeRtp.instance().isPeerFound(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return false;
	}

	public boolean isPeerCheckingFinished() {
		if(_state != State.Initialized) {
			return false;
		}
		try {
			return NativeRtp.instance().isPeerCheckingFinished(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return false;
	}

	public long getLastEncodingTime() {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().getLastEncodingTime(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int getAecQuality() {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().getAecQuality(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int setHighAggressionAec(boolean high) {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().setHighAggressionAec(_id, high);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

    public int setAecType(int type) {
        if(_state != State.Initialized) {
            return -1;
        }
        try {
            return NativeRtp.instance().setAecType(_id, type);
        }
        catch(Throwable t) {
            t.printStackTrace();
            _state = State.Error;
        }
        return -1;
    }


    public int setMuteMic(boolean mute){
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().setMuteMic(_id, mute);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	/**
	 * This is the public form of the call that init makes with option id 1; unlike init's call, it
	 * is refused unless _state is Initialized.
	 */
	public int setIntOption1(int optionId, int value) {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().setIntOption1(_id, optionId, value);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int setIntOption2(int optionId, int valuei1, int valuei2) {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().setIntOption2(_id, optionId, valuei1, valuei2);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int setFloatOption(int optionId, float value) {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().setFloatOption(_id, optionId, value);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int startToneEvent(int code, int durationMs) {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().startToneEvent(_id, code, durationMs);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int stopToneEvent() {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().stopToneEvent(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}


	public int getVideoEncoderBitrate() {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().getVideoEncoderBitrate(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int clearBuffers() {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().clearBuffers(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int startRecording(String filePath) {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().startRecording(_id, filePath);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int stopRecording() {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().stopRecording(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public boolean isRecording() {
		if(_state != State.Initialized) {
			return false;
		}
		try {
			return NativeRtp.instance().isRecording(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return false;
	}

	/**
	 * null can mean the context is not Initialized, that the call threw, or simply the value the
	 * native call returned.
	 */
	public String getRecordingFile() {
		if(_state != State.Initialized) {
			return null;
		}
		try {
			return NativeRtp.instance().getRecordingFile(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return null;
	}

	public int startPlayingFile(String filePath, float leftVolume, float rightVolume) {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().startPlayingFile(_id, filePath, leftVolume, rightVolume);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public int stopPlayingFile() {
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().stopPlayingFile(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}

	public boolean isPlayingFile() {
		if(_state != State.Initialized) {
			return false;
		}
		try {
			return NativeRtp.instance().isPlayingFile(_id);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return false;
	}

	public int setMutePlayFile(boolean mute){
		if(_state != State.Initialized) {
			return -1;
		}
		try {
			return NativeRtp.instance().setMutePlayFile(_id, mute);
		}
		catch(Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1;
	}


	/**
	 * Unlike every other call in this class, it passes no _id, yet it still requires this context
	 * to be Initialized; both of its failure paths return -1000.
	 */
	public int hardTest() {
		if(_state != State.Initialized) {
			return -1000;
		}

		try {
			return NativeRtp.instance().hardTest();
		} catch (Throwable t) {
			t.printStackTrace();
			_state = State.Error;
		}
		return -1000;
	}

	public State getState() {
		return _state;
	}
}
