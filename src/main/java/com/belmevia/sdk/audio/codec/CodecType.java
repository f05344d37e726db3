/*
 * Enumerates the supported RTP audio payload types with display names and optional clock rates,
 * and maps them to and from Codec instances.
 */
package com.belmevia.sdk.audio.codec;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.sdk.lib.util.ArgumentUtil;

public enum CodecType
{	
	None (-1, "-none-"), 		
	
	ULaw (0, "u-law"),
	ALaw (8, "A-law"),
	GSM610(3, "GSM"),
	Opus(96, "opus", "16000"),
	Speex(97, "Speex"),
	ILBC(98, "iLBC"),
	G723_1 (4, "G723.1"),
	G729b (18, "G729/8000"),
	TelephoneEvent(100, "TelephoneEvent");
	
	private int payloadType;
	private String displayName;
	private String clockRate;
	
	CodecType(int pt, String name) {
		this(pt, name, null);
	}
	CodecType(int pt, String name, String clockRateHz) {
		payloadType = pt;
		displayName = name;
		clockRate = clockRateHz;
	}
	
	
	
	/**
	 * Unlisted numbers, including 18 and 100, map to None, so G729b and TelephoneEvent are never
	 * returned here.
	 */
	public static CodecType fromPayloadType(int pt) {
		switch(pt) {
		case -1:
			return None;
		case 0:
			return ULaw;
		case 8:
			return ALaw;
		case 3:
			return GSM610;
		case 4:
			return G723_1;
		
		case 96:
			return Opus;
		case 97:
			return Speex;
		
		case 98:
			return ILBC;
		
	   }
	   return None;
	}
	
	/**
	 * Null in gives null out; e.g. [ULaw, Speex] gives [0, 97]. A null element throws
	 * NullPointerException.
	 */
	public static int[] toPayloadTypes(CodecType[] aCodecs) {
		if (aCodecs == null) return null;
		
		int[] payloadTypes = new int[aCodecs.length];
		for (int i = 0; i < aCodecs.length; i++) {
			payloadTypes[i] = aCodecs[i].getPayloadType();
			
		}
		return payloadTypes;
	}
	
	
	/**
	 * ALaw is served by PcmCodec. Opus, G729b, TelephoneEvent and None have no codec and return
	 * null, as does Speex unless aCodecData passes the single-RTPSession check.
	 */
	public Codec createCodec(Object...aCodecData) {
		switch(this) {
		
		
		case ILBC:
			return new IlbcCodec();
		case Speex:
			if (!ArgumentUtil.isSingleInstanceOf(RTPSession.class, aCodecData)) return null;
			return new SpeexCodec((RTPSession)aCodecData[0]);
			
		
			
		case G723_1:
			return new G723Codec();
		case GSM610:
			return new GsmCodec();
		case ALaw:
			return new PcmCodec();
		case ULaw: 
			return new ULawCodec();
		}
		
		return null;
	}
	public int getPayloadType()
	{
		return this.payloadType;
	}
	
	@Override
	public String toString() {
		// Appends the clock rate when one is set, e.g. Opus prints opus/16000 and ULaw prints
		// u-law.
		StringBuilder sb = new StringBuilder(this.displayName);
		if (this.clockRate != null) {
			sb.append("/").append(this.clockRate);
		}
		return sb.toString();
	}
}
