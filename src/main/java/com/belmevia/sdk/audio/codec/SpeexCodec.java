/*
 * Speex wrapper that re-tunes the shared encoder's quality from the session's data rate at most
 * once per updateIntervalMs (5000 ms). The first encode always re-tunes, because nextQualityUpdate
 * starts at -1.
 */
package com.belmevia.sdk.audio.codec;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.codecs.CodecSpeex;
import com.belmevia.lib.androidlog.Ln;

public class SpeexCodec extends AbstractCodec {
	private long nextQualityUpdate = -1;
	private int quality;
	private RTPSession session;
	private int updateIntervalMs;


	public SpeexCodec(RTPSession session) {
		this.session = session;
		updateIntervalMs = 5000;
	}

	@Override
	public int getSamplesPerFrame() {
		return 160;
	}

	@Override
	public int getEncodedSize(Object...args)
	{
		return 160;
	}
	
	
	@Override
	public int decode(byte[] bytes, int index, short[] sample) {
		CodecSpeex.instance().decode(bytes, index, sample);
		return this.getSamplesPerFrame();
	}


	/**
	 * Maps data rate to quality: no session or a rate of at least 22 gives 8, above 18 gives 6,
	 * above 15 gives 4, above 13 gives 2, else 1.
	 */
	protected int computeQuality()
	{
		if(session == null) return 8;
		else if(session.getDataRate() >= 22) return 8;
		else if (session.getDataRate() > 18) return 6;
		else if(session.getDataRate() > 15) return 4;
		else if(session.getDataRate() > 13) return 2;
		else return 1;
	}
	
	@Override
	public int encode(short[] sample, byte[] bytes) {
		
		int quality = 0;
		if (System.currentTimeMillis() > nextQualityUpdate) {
			// calculate quality based on RTP stream data rate
			quality = computeQuality();

			// step the quality up if it did not change since the last update
			if (quality == this.quality && quality < 8)
			{
				// Example: a rate of 16 gives 4 twice in a row, so 7 is used; the next round
				// computes 4 again, which differs from 7, so the quality drops back to 4.
				if(quality <= 5)
					quality += 3;
				else quality += 1;
				this.quality = quality;
			}
			else this.quality = quality;

			CodecSpeex.instance().setQuality(this.quality);
			Ln.d("fc_encoder", "Quality : " + this.quality);
			nextQualityUpdate = System.currentTimeMillis() + updateIntervalMs;

		}

		return CodecSpeex.instance().encode(sample, bytes);
	}
}
