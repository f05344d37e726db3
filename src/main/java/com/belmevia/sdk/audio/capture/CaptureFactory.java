/*
 * Picks the capture implementation for an RTP session's payload type. Native capture is used when
 * the native audio library is loaded, the newAudio preference (default true) is on and the stack
 * config allows it; otherwise the Java EchoCancelCapture is used. Speex also receives the session
 * as codec data. Any other payload type yields null.
 */
package com.belmevia.sdk.audio.capture;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.sdk.R;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.internal.config.StackConfig;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class CaptureFactory {

	public CaptureFactory() {
	}

	public static Capture createCapture(RTPSession aRtpSession) {
		
		boolean useNewAudio = PreferenceUtil.getBoolean(
				C2CallSdk.instance().getContext(), 
				C2CallSdk.instance().getContext().getString(R.string.key_newAudio), 
				true);
		
		// If any one of these conditions fails, the factory falls back to software capture.
		if (!NativeAudio.isLoaded() || !useNewAudio || !StackConfig.nativeCaptureEnabled) {
	        return createSoftwareCapture(aRtpSession);
        }
		
		CodecType type = CodecType.fromPayloadType(aRtpSession.getPayloadType());
		switch(type) {
			case GSM610:
			case ILBC:
			case G723_1:
			case ULaw:
			case ALaw:
				return new NativeAudioCapture(aRtpSession, type);
				
			case Speex:
				return new NativeAudioCapture(aRtpSession, type, aRtpSession);
		}
		
		return null;
	}
	
	public static Capture createSoftwareCapture(RTPSession aRtpSession) {
		CodecType type = CodecType.fromPayloadType(aRtpSession.getPayloadType());
		switch(type) {
		case GSM610:
		case ILBC:
		case G723_1:
		case ULaw:
		case ALaw:
			// EchoCancelCapture throws IllegalStateException if its AudioRecord cannot be
			// initialised, and that exception reaches the caller.
			return new EchoCancelCapture(aRtpSession, type);
		case Speex:
			return new EchoCancelCapture(aRtpSession, type, aRtpSession);
		}
		
		return null;
		
	}

}
