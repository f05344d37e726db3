/*
 * Chooses the playback implementation for an RTP session. createPlay() builds a NativeAudioPlayer
 * only when the native library is loaded, the new-audio preference (default true) is on, and the
 * device reports native audio support. Otherwise it falls back to a CodecAudioPlayer through
 * createCodecPlay(). Both paths map the session's payload type to a codec type and return null for
 * types they do not list.
 */
package com.belmevia.sdk.audio.play;

import android.content.Context;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Play;
import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.sdk.R;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.internal.device.AudioCapabilities;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class PlayFactory {
	private static Play createCodecPlay(RTPSession rtpSession) {
		CodecType codecType = CodecType.fromPayloadType(rtpSession.getPayloadType());
		
		switch(codecType) {
		case Speex:
			// Speex is the only codec whose factory also receives the RTP session as an argument.
			return new CodecAudioPlayer(rtpSession, codecType, rtpSession);
		case GSM610:
		case G723_1:
		case ILBC:
		case ALaw:
		case ULaw:
			return new CodecAudioPlayer(rtpSession, codecType);
		}
		
		return null;
	}
	
	public static Play createPlay(RTPSession rtpSession) {
		Context ctx = C2CallSdk.instance().getContext();

		boolean use_new_audio = PreferenceUtil.getBoolean(ctx, ctx.getString(R.string.key_newAudio), true);

		if(!NativeAudio.isLoaded() || !use_new_audio || !AudioCapabilities.nativeAudioSupported)
			return createCodecPlay(rtpSession);

		CodecType codecType = CodecType.fromPayloadType(rtpSession.getPayloadType());
		
		switch(codecType) {
		case Speex:
			return new NativeAudioPlayer(rtpSession, codecType, rtpSession);
		case GSM610:
		case G723_1:
		case ILBC:
		case ALaw:
		case ULaw:
			return new NativeAudioPlayer(rtpSession, codecType);
		}
		
		return null;
	}

}
