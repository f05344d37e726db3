package com.belmevia.sdk.audio.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A call's audio codec comes from the RTP payload type; the G.711 codecs code one 20 ms frame
 * (160 samples) in 160 bytes and refuse buffers of another size.
 */
public class CallAudioCodecTest {
	@Test
	public void g711FramesRoundTripWithinCompandingError() {
		for (int pt : new int[] { 0, 8 }) {
			Codec codec = CodecType.fromPayloadType(pt).createCodec();
			short[] frame = new short[codec.getSamplesPerFrame()];
			for (int i = 0; i < frame.length; i++) {
				frame[i] = (short) (8000 * Math.sin(i * 2 * Math.PI / 20));   // 400 Hz at 8 kHz
			}
			byte[] payload = new byte[codec.getEncodedSize()];
			assertEquals(160, codec.encode(frame, payload));
			short[] decoded = new short[frame.length];
			assertEquals(160, codec.decode(payload, payload.length, decoded));
			for (int i = 0; i < frame.length; i++) {
				// 8 bit companding keeps a sample within about 1/16 of its size
				assertTrue(pt + ": " + frame[i] + " -> " + decoded[i], Math.abs(frame[i] - decoded[i]) <= Math.abs(frame[i]) / 16 + 16);
			}
		}
		assertNull(CodecType.fromPayloadType(96).createCodec());   // Opus: no codec for the call
	}

	@Test
	public void g711RefusesBuffersOfAnotherSize() {
		Codec codec = CodecType.ALaw.createCodec();
		try {
			codec.encode(new short[160], new byte[100]);
			fail("short payload buffer accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			codec.decode(new byte[100], 100, new short[160]);
			fail("short payload accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
