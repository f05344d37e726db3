/*
 * Builds the fixed formats the capture code uses: 8 kHz µ-law, A-law and GSM 06.10, and 16-bit
 * signed little-endian mono PCM at 44.1 and 8 kHz. From a PCM format it derives packet sizes in
 * bytes and a silence test over raw sample buffers.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioSystem;

public class AudioUtil
{
	public static AudioFormat getULAWFormat()
	{
		return new AudioFormat(AudioFormat.Encoding.ULAW, 8000.0F, 8, 1, 1, 8000.0F, false);
	}

	public static AudioFormat getALAWFormat()
	{
		return new AudioFormat(AudioFormat.Encoding.ALAW, 8000.0F, 8, 1, 1, 8000.0F, false);
	}

	public static AudioFormat getGSM610Format()
	{
		// GSM 06.10 packs 160 samples into each 33-byte frame at 50 frames per second; the sample
		// size is left unspecified.
		return new AudioFormat(new AudioFormat.Encoding("GSM0610"), 8000.0F, AudioSystem.NOT_SPECIFIED, 1, 33, 50.0F, false);
	}

	public static AudioFormat getPCMFormat44100()
	{
		return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0F, 16, 1, 2, 44100.0F, false);
	}

	public static AudioFormat getPCMFormat8000()
	{
		return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0F, 16, 1, 2, 8000.0F, false);
	}

	public static int getPCMBufferSize(AudioFormat pcmFormat)
	{
		int frameSize = pcmFormat.getFrameSize();
		// Bytes in 20 ms, rounded down to whole frames. For 44.1 kHz 16-bit mono this is 44.1 × 20
		// × 2 = 1764; for 8 kHz it is 8 × 20 × 2 = 320. The 30 ms and 10 ms variants below give
		// 480 and 160 at 8 kHz.
		int bufferSize = (int) (pcmFormat.getSampleRate() / 1000.0F * 20 * frameSize) / frameSize * frameSize;
		SipLogger.debug("PCMBufferSize : " + bufferSize);
		return bufferSize;
	}

	public static int getPCMBufferSize30ms(AudioFormat pcmFormat)
	{
		int frameSize = pcmFormat.getFrameSize();
		int bufferSize = (int) (pcmFormat.getSampleRate() / 1000.0F * 30 * frameSize) / frameSize * frameSize;
		SipLogger.debug("PCMBufferSize : " + bufferSize);
		return bufferSize;
	}

	public static int getPCMBufferSize10ms(AudioFormat pcmFormat)
	{
		int frameSize = pcmFormat.getFrameSize();
		int bufferSize = (int) (pcmFormat.getSampleRate() / 1000.0F * 10 * frameSize) / frameSize * frameSize;
		SipLogger.debug("PCMBufferSize : " + bufferSize);
		return bufferSize;
	}

	public static boolean checkSilence(byte[] data, int sizeLimit)
	{
		boolean result = true;
		// Reads little-endian 16-bit samples and returns true only when every one lies within
		// ±sizeLimit. An empty array counts as silence, and a sample exactly equal to sizeLimit
		// still counts as silent.
		for (int j = 0; j < data.length; j += 2)
		{
			short sample = (short) (data[j] & 0xFF | (data[(j + 1)] & 0xFF) << 8);
			if ((sample > sizeLimit) || (sample < -sizeLimit))
			{
				result = false;
			}
		}
		return result;
	}
}
