/*
 * Captures microphone audio from a javaport.sound TargetDataLine opened at 44.1 kHz, resamples it
 * to 8 kHz PCM, encodes it according to the RTP session's payload type and sends each chunk with
 * rtpSession.sendRTPPacket. run sends payload 98 to captureILBC and 97 to captureSpeex, and
 * handles 0, 3 and 8 itself with μ-law, GSM 6.10 and A-law conversion streams. All paths share the
 * targetLine field, the active loop flag and the openStreams list. stopProcessing closes the
 * registered streams and the line, then clears active so the capture loop ends.
 */
package com.telnevex.sip.audio;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.Control;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.TargetDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;
import org.xiph.speex.SpeexEncoder;

public class CaptureAudio extends Capture {

	/**
	 * Line the running capture path reads from; each path sets it, and both stopProcessing and
	 * each path's finally block stop, flush, close and null it.
	 */
	protected TargetDataLine targetLine = null;
	/**
	 * Loop condition of every capture loop; volatile so a write from stopProcessing is seen by the
	 * capturing thread. Nothing in this class sets it back to true, so after stopProcessing a new
	 * capture exits its loop at once.
	 */
	protected volatile boolean active = true;
	/**
	 * Multiplier on the size AudioUtil.getPCMBufferSize gives for the 44.1 kHz format; the product
	 * is the buffer size requested in targetLine.open.
	 */
	protected int bufferFactor = 6;
	/**
	 * Used here only to build a device report for the error log when captureSpeex or captureILBC
	 * can't get or open a line.
	 */
	protected AudioControl audioControl = null;
	/**
	 * Streams built by the current capture path, registered so stopProcessing can close them;
	 * accessed only under this object's monitor.
	 */
	protected LinkedList<AudioInputStream> openStreams = new LinkedList<AudioInputStream>();

	public CaptureAudio(final RTPSession s) {
		rtpSession = s;
		audioControl = new AudioControl();
	}

	public static void main(final String[] args) {
	}

	/**
	 * Closes the streams first, then stops, flushes and closes the line, each step in its own try
	 * so one failure doesn't skip the rest. targetLine is nulled only if close succeeds; active is
	 * cleared last in every case.
	 */
	@Override
	public void stopProcessing() {

		SipLogger.debug("Capture: StopProcessing()");

		closeStreams();

		if (targetLine != null) {

			SipLogger.debug("Capture: StopProcessing closing Target Data Line...");

			try {
				targetLine.stop();
			}
			catch (Exception ex) {
			}

			try {
				targetLine.flush();
			}
			catch (Exception ex) {
			}

			try {
				targetLine.close();
				targetLine = null;
			}
			catch (Exception ex) {
			}
		}

		active = false;
	}

	/**
	 * Synchronized on the same monitor as closeStreams, so a stream is never added while the list
	 * is being iterated and cleared.
	 */
	private synchronized void addOpenStream(final AudioInputStream stream) {
		openStreams.add(stream);
	}

	/**
	 * Close failures are ignored so every stream gets its close call; clearing the list afterwards
	 * makes a second call do nothing.
	 */
	protected synchronized void closeStreams() {
		for( AudioInputStream stream : this.openStreams)
		{
			SipLogger.debug( "Close Stream : " + stream.toString() );
			try
			{
				stream.close();
			}
			catch ( Exception ex )
			{
				// Ignore
			}
		}
		openStreams.clear();
	}

	@Override
	public void run() {

		SipLogger.debug("CaptureAudio()");

		// Payloads 98 and 97 take their own paths and return, so nothing below runs for them.
		if (rtpSession.getPayloadType() == 98) {
			captureILBC();
			return;
		}

		if (rtpSession.getPayloadType() == 97) {
			captureSpeex();
			return;
		}

		targetLine = null;
		try
		{

			int bufSize = 0;

			int rtpPacketSize = 0;

			AudioInputStream targetLineStream = null;
			AudioInputStream convStream = null;
			AudioInputStream targetStream = null;

			// The line is always opened at 44.1 kHz PCM; the 8 kHz rate the codecs use comes from
			// the resampling stream built later.
			AudioFormat infoFormat = AudioUtil.getPCMFormat44100();
			bufSize = AudioUtil.getPCMBufferSize(infoFormat);

			try
			{

				// A configured microphone mixer is tried first; if it is missing or throws,
				// targetLine stays null and the default line for the format is used.
				if (getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null)
				{
					try
					{
						targetLine = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), infoFormat);
					}
					catch (Exception ex)
					{
						targetLine = null;
						SipLogger.error("captureSpeex", ex);
					}
				}

				if (targetLine == null)
				{
					SipLogger.debug("Capture: Using Default Mixer!");
					targetLine = AudioSystem.getTargetDataLine(infoFormat);
				}

				// A failed open is retried once after a close; if the retry also throws, it
				// reaches the catch blocks below, which log and return.
				try
				{
					targetLine.open(infoFormat, bufSize * bufferFactor);
				}
				catch (Exception ex)
				{
					SipLogger.error("capture:TargetDataLine couldn't be opened!", ex);
					try
					{
						targetLine.close();
					}
					catch (Exception ex2)
					{
					}
					targetLine.open(infoFormat, bufSize * bufferFactor);
				}

				SipLogger.debug("Capture: Using Line Format " + targetLine.getFormat() + " / Buffer : " + targetLine.getBufferSize());
				SipLogger.debug("Capture: Using Mixer " + targetLine.getClass().getSimpleName());

				// Diagnostic logging only: lists every mixer and the line's controls, with no
				// effect on capture.
				Mixer.Info[] mixers = AudioSystem.getMixerInfo();
				SipLogger.debug("Capture: Found Mixer : " + mixers.length);
				for (Mixer.Info info : mixers)
				{
					SipLogger.debug("Capture: Mixer : " + info.getName().toString() + " / " + info.getDescription());
					SipLogger.debug("Capture: Info : " + AudioSystem.getMixer(info).getLineInfo().toString());
				}

				// Check for available Controls
				Control[] ctrl = targetLine.getControls();
				SipLogger.debug("Capture: Found Controls : " + ctrl.length);
				for (Control c : ctrl)
				{
					SipLogger.debug("Capture: Control : " + c.getType().toString());
				}

				// The value works out to the maximum: min + (max − min) / 100 × 100. With min −10
				// and max 10 that is −10 + 0.2 × 100 = 10. The int casts drop any fraction of the
				// bounds.
				if (targetLine.isControlSupported(FloatControl.Type.VOLUME))
				{
					FloatControl volume = (FloatControl) targetLine.getControl(FloatControl.Type.VOLUME);
					int min = (int) volume.getMinimum();
					volume.setValue((int) ((float) min + ((volume.getMaximum() - volume.getMinimum()) / (float) 100) * (float) 100));
				}

			}
			catch (LineUnavailableException lex)
			{
				// Microphone not found or permissions denied!
				SipLogger.error("run", lex);
				// Returning here still runs the outer finally, which closes the line if it was
				// opened.
				return;
			}
			catch (SecurityException iex)
			{
				// Java Security Exception
				SipLogger.error("run", iex);
				return;
			}
			catch (Exception ex)
			{
				// Uncool! An unknown error occurred.
				SipLogger.error("run", ex);
				return;
			}

			setMinVolume(targetLine);

			// Chain is line → 8 kHz resampler → codec converter; each stream is registered so
			// stopProcessing can close it.
			targetLineStream = new AudioInputStream(targetLine);
			addOpenStream(targetLineStream);

			// Convert the Stream from the TargetLine !
			AudioFormat targetFormat = AudioUtil.getPCMFormat8000();

			convStream = (new SampleRateConversionProvider()).getAudioInputStream(targetFormat, targetLineStream);
			addOpenStream(convStream);
			// Byte written over the samples while silence is set: 255 for payload 0, 213 for
			// payload 8, and 0 for payload 3.
			int conversionCode = 0;

			// The else branch resets targetStream, so only the checks for payloads 3 and 8 below
			// can still set it.
			if (rtpSession.getPayloadType() == 0)
			{
				targetFormat = AudioUtil.getULAWFormat();
				targetStream = AudioSystem.getAudioInputStream(targetFormat, convStream);
				conversionCode = 255;
			}
			else
			{
				targetStream = null;
				targetFormat = null;
				conversionCode = 0;
			}

			if (rtpSession.getPayloadType() == 3)
			{
				targetFormat = AudioUtil.getGSM610Format();
				targetStream = new GSMFormatConversionProvider().getAudioInputStream(targetFormat, convStream);
			}

			if (rtpSession.getPayloadType() == 8)
			{
				targetFormat = AudioUtil.getALAWFormat();
				targetStream = AudioSystem.getAudioInputStream(targetFormat, convStream);
				conversionCode = 213;

			}

			// Any payload other than 0, 3 or 8 leaves targetStream null and ends run here; the
			// finally still stops and closes the line.
			if (targetStream == null)
			{
				SipLogger.debug("Capture: Target Conversion not possible : " + targetFormat);
				return;
			}
			else
			{
				addOpenStream(targetStream);
			}

			SipLogger.debug("Capture: Using TargetFormat : " + targetFormat);
			SipLogger.debug("Capture: Frame Size : " + targetFormat.getFrameSize());

			// One packet's worth of bytes in the target format; the buffer and each read are
			// limited to it.
			rtpPacketSize = AudioUtil.getPCMBufferSize(targetFormat);

			byte[] buffer = new byte[rtpPacketSize];

			// The line is started only once the whole conversion chain exists, so no audio is
			// buffered before it can be read.
			targetLine.start();

			ByteArrayOutputStream bufIn = new ByteArrayOutputStream(rtpPacketSize);

			SipLogger.debug("Capture: Starting Audio Capture!");
			SipLogger.debug("Capture: Packet size : " + rtpPacketSize);

			while (active)
			{
				int bs = 0;
				try
				{
					// An exception here, such as from a stream closed by stopProcessing, ends the
					// loop like end of stream does.
					bs = targetStream.read(buffer, 0, rtpPacketSize);
				}
				catch (Exception ex)
				{
					// End reached ?
					break;
				}

				if (bs == -1)
				{
					break;
				}

				// The bytes are read even while silent so the line keeps draining, and only the
				// bytes actually read are overwritten.
				if (silence)
				{
					for (int i = 0; i < bs; i++)
					{
						buffer[i] = (byte) conversionCode;
					}
				}

				// Only bs bytes are copied, so a short read sends a shorter packet; toByteArray
				// gives a fresh array each time and reset empties bufIn for the next packet.
				bufIn.write(buffer, 0, bs);

				rtpSession.sendRTPPacket(bufIn.toByteArray());

				bufIn.reset();
			}

			// Streams are closed from the codec end back to the line stream, the reverse of how
			// they were chained.
			SipLogger.debug("Capture: Closing Target Data Line...");
			try
			{
				targetStream.close();
			}
			catch (IOException ex)
			{
			}

			try
			{
				convStream.close();
			}
			catch (IOException ex)
			{
			}
			try
			{
				targetLineStream.close();
			}
			catch (IOException ex)
			{
			}
		}
		catch (Exception eS)
		{
			SipLogger.error("run", eS);
		}
		finally
		{
			// Runs on every exit, including the early returns; stop is called only on a running
			// line and close only on an open one, and targetLine is nulled even if close throws.
			if (targetLine != null)
			{
				try
				{
					if (targetLine.isRunning())
					{
						targetLine.stop();
					}
					else
					{
						SipLogger.debug("targetLine already stopped!");
					}
				}
				catch (Exception ex)
				{
				}
				try
				{
					targetLine.flush();
				}
				catch (Exception ex)
				{
				}
				try
				{
					if (targetLine.isOpen())
					{
						targetLine.close();
					}
					else
					{
						SipLogger.debug("targetLine already closed!");
					}
					targetLine = null;
				}
				catch (Exception ex)
				{
				}
			}
			targetLine = null;
			SipLogger.debug("Capture: ...done!");
		}
	}

	/**
	 * Opens the line the same way run does, resamples to 8 kHz and encodes each frame with Speex.
	 * Quality starts at 8 and is recalculated from the session's data rate, first after 6 seconds
	 * and then every 5.
	 */
	protected void captureSpeex() {

		SipLogger.debug("Capture: Capture Speex Codec!");

		AudioInputStream targetLineStream = null;
		AudioInputStream targetStream = null;

		targetLine = null;
		try
		{
			AudioFormat infoFormat = AudioUtil.getPCMFormat44100();
			int bufSize = AudioUtil.getPCMBufferSize(infoFormat);

			try
			{

				if (getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null)
				{
					try
					{
						targetLine = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), infoFormat);
					}
					catch (Exception ex)
					{
						targetLine = null;
						SipLogger.error("captureSpeex", ex);
					}
				}

				if (targetLine == null)
				{
					SipLogger.debug("Capture: Using Default Mixer!");
					targetLine = AudioSystem.getTargetDataLine(infoFormat);
				}

				SipLogger.debug("TargetDataLine : " + targetLine.getLineInfo());

				try
				{
					targetLine.open(infoFormat, bufSize * bufferFactor);
				}
				catch (Exception ex)
				{
					SipLogger.error("captureSpeex:TargetDataLine couldn't be opened!", ex);
					try
					{
						targetLine.close();
					}
					catch (Exception ex2)
					{
					}
					targetLine.open(infoFormat, bufSize * bufferFactor);
				}

			}
			catch (Exception ex)
			{
				// Any failure getting or opening the line logs a report of the audio devices and
				// returns; the finally closes whatever line was obtained.
				SipLogger.error("captureSpeex\n" + audioControl.reportAudioDevicesToString() + "\n", ex);
				return;
			}

			setMinVolume(targetLine);

			// Convert to 8000 Hz
			AudioFormat format8000 = AudioUtil.getPCMFormat8000();
			// The result is discarded; the read size comes from the encoder's frame size instead.
			AudioUtil.getPCMBufferSize(format8000);

			targetLineStream = new AudioInputStream(targetLine);
			targetStream = (new SampleRateConversionProvider()).getAudioInputStream(format8000, targetLineStream);
			addOpenStream(targetLineStream);
			addOpenStream(targetStream);

			float sampleRate = format8000.getSampleRate();
			int channels = format8000.getChannels();
			int mode;
			// Mode follows the sample rate: below 12000 gives 0, below 24000 gives 1, otherwise 2.
			// With the 8 kHz format here it is 0.
			if (sampleRate < 12000)
			{
				mode = 0;
			}
			else if (sampleRate < 24000)
			{
				mode = 1;
			}
			else
			{
				mode = 2;
			}

			SpeexEncoder encoder = new SpeexEncoder();

			int quality = 8;
			SipLogger.debug("Capture: Using mode: " + mode + ", sampleRate: " + sampleRate + ", channels: " + channels + ", quality: " + quality);
			encoder.init(mode, quality, (int) sampleRate, channels);
			encoder.getEncoder().setComplexity(7);
			encoder.getEncoder().setVad(false);
			encoder.getEncoder().setDtx(false);

			// Bytes per encoder frame at two bytes per sample: with one channel and a frame size
			// of 160 that is 1 × 2 × 160 = 320. The 50000-byte buffer is larger than that, but
			// each read is limited to framesize.
			int framesize = channels * 2 * encoder.getFrameSize();
			SipLogger.debug("Capture: Speex Framesize : " + framesize + " / " + encoder.getFrameSize());
			byte[] buffer = new byte[50000];

			targetLine.start();

			int bytesread = 0;
			long nextQualityUpdate = System.currentTimeMillis() + (1000 * 6);

			while (active)
			{

				try
				{
					bytesread = targetStream.read(buffer, 0, framesize);
				}
				catch (Exception ex)
				{
					break;
				}

				if (bytesread == -1)
				{
					break;
				}

				if (silence)
				{
					for (int i = 0; i < bytesread; i++)
					{
						buffer[i] = (byte) 0;
					}
				}

				// If the new quality equals the last one and is below 8, it is raised by 3 up to 5
				// and by 1 above that. With the data rate at 16 twice in a row, the quality goes 4
				// → 7; at the next update 4 differs from 7, so it drops back to 4.
				if (System.currentTimeMillis() > nextQualityUpdate)
				{
					int lastQ = quality;
					quality = getQualityByBandwith();
					if (quality == lastQ && quality < 8)
					{
						if (quality <= 5)
						{
							quality = quality + 3;
						}
						else
						{
							quality++;
						}

					}
					// Only the quality changes; the other encoder settings and state are kept.
					encoder.getEncoder().setQuality(quality);
					SipLogger.debug("Quality : " + quality);
					nextQualityUpdate = System.currentTimeMillis() + (1000 * 5);
				}

				encoder.processData(buffer, 0, bytesread);

				// A fresh array sized to the encoded output is sent for each frame read.
				byte pData[] = new byte[encoder.getProcessedDataByteSize()];
				encoder.getProcessedData(pData, 0);

				rtpSession.sendRTPPacket(pData);

			}

			try
			{
				targetStream.close();
			}
			catch (Exception ex1)
			{
			}

			try
			{
				targetLineStream.close();
			}
			catch (Exception ex1)
			{
			}

		}
		catch (Exception ex)
		{
			SipLogger.error("captureSpeex", ex);
		}
		finally
		{

			if (targetLine != null)
			{
				SipLogger.debug("Capture: Closing Target Data Line...");

				try
				{
					if (targetLine.isRunning())
					{
						targetLine.stop();
					}
					else
					{
						SipLogger.debug("targetLine already stopped!");
					}
				}
				catch (Exception ex1)
				{
				}

				try
				{
					targetLine.flush();
				}
				catch (Exception ex1)
				{
				}

				try
				{
					if (targetLine.isOpen())
					{
						targetLine.close();
					}
					else
					{
						SipLogger.debug("targetLine already closed!");
					}
					targetLine = null;
				}
				catch (Exception ex1)
				{
				}

			}

			targetLine = null;

			SipLogger.debug("Capture: ...done!");

		}

	}

	/**
	 * Opens the line like the other paths, resamples to 8 kHz and encodes each block with an iLBC
	 * encoder that is opened once before the loop.
	 */
	protected void captureILBC() {

		SipLogger.debug("Capture: Capture iLBC Codec!");
		AudioInputStream targetLineStream = null;
		AudioInputStream targetStream = null;

		targetLine = null;
		try
		{
			AudioFormat infoFormat = AudioUtil.getPCMFormat44100();
			int bufSize = AudioUtil.getPCMBufferSize(infoFormat);

			try
			{

				if (getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null)
				{
					try
					{
						targetLine = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), infoFormat);
					}
					catch (Exception ex)
					{
						targetLine = null;
						SipLogger.error("captureILBC", ex);
					}
				}

				if (targetLine == null)
				{
					SipLogger.debug("captureILBC: Using Default Mixer!");
					targetLine = AudioSystem.getTargetDataLine(infoFormat);
				}

				SipLogger.debug("TargetDataLine : " + targetLine.getLineInfo());

				try
				{
					targetLine.open(infoFormat, bufSize * bufferFactor);
				}
				catch (Exception ex)
				{
					SipLogger.error("captureILBC:TargetDataLine couldn't be opened!", ex);
					try
					{
						targetLine.close();
					}
					catch (Exception ex2)
					{
					}
					targetLine.open(infoFormat, bufSize * bufferFactor);
				}

			}
			catch (Exception ex)
			{
				SipLogger.error("captureILBC\n" + audioControl.reportAudioDevicesToString() + "\n", ex);
				return;
			}

			setMinVolume(targetLine);

			AudioFormat format8000 = AudioUtil.getPCMFormat8000();

			targetLineStream = new AudioInputStream(targetLine);
			targetStream = (new SampleRateConversionProvider()).getAudioInputStream(format8000, targetLineStream);
			addOpenStream(targetLineStream);
			addOpenStream(targetStream);

			ILBCEncoder encoder = new ILBCEncoder();
			encoder.open();

			// The size AudioUtil gives for the 8 kHz format sets both the buffer and the length of
			// each read.
			int pcmFrameSize = AudioUtil.getPCMBufferSize(format8000);
			SipLogger.debug("Capture: iLBC Framesize : " + pcmFrameSize + " / " + encoder.getEncodedPacketSize());

			byte[] buffer = new byte[pcmFrameSize];
			int encodedPacketByteSize = encoder.getEncodedPacketSize();
			// The same pData array is filled by process and passed to sendRTPPacket on every
			// iteration.
			byte[] pData = new byte[encodedPacketByteSize];

			targetLine.start();

			int bytesread = 0;

			while (active)
			{

				try
				{
					bytesread = targetStream.read(buffer, 0, pcmFrameSize);
				}
				catch (Exception ex)
				{
					break;
				}

				if (bytesread == -1)
				{
					break;
				}

				if (silence)
				{
					for (int i = 0; i < bytesread; i++)
					{
						buffer[i] = (byte) 0;
					}
				}

				// bytesread is passed on, so a short read is handed to the encoder as a short
				// block.
				encoder.process(buffer, bytesread, pData, encodedPacketByteSize);

				rtpSession.sendRTPPacket(pData);

			}

			try
			{
				targetStream.close();
			}
			catch (Exception ex1)
			{
			}

			try
			{
				targetLineStream.close();
			}
			catch (Exception ex1)
			{
			}

		}
		catch (Exception exDatalineOpen)
		{
			SipLogger.error("captureILBC", exDatalineOpen);
		}
		finally
		{

			if (targetLine != null)
			{
				SipLogger.debug("Capture: Closing Target Data Line...");

				try
				{
					if (targetLine.isRunning())
					{
						targetLine.stop();
					}
					else
					{
						SipLogger.debug("targetLine already stopped!");
					}
				}
				catch (Exception ex1)
				{
				}

				try
				{
					targetLine.flush();
				}
				catch (Exception ex1)
				{
				}

				try
				{
					if (targetLine.isOpen())
					{
						targetLine.close();
					}
					else
					{
						SipLogger.debug("targetLine already closed!");
					}
					targetLine = null;
				}
				catch (Exception ex1)
				{
				}

			}

			targetLine = null;

			SipLogger.debug("Capture: ...done!");

		}

	}

	/**
	 * Maps the session's data rate to a Speex quality: 22 or more gives 8, above 18 gives 6, above
	 * 15 gives 4, above 13 gives 2, anything else 1. For example, 20 gives 6 and 13 gives 1.
	 */
	protected int getQualityByBandwith() {
		if (rtpSession.getDataRate() >= 22)
		{
			return 8;
		}
		if (rtpSession.getDataRate() > 18)
		{
			return 6;
		}
		if (rtpSession.getDataRate() > 15)
		{
			return 4;
		}
		if (rtpSession.getDataRate() > 13)
		{
			return 2;
		}
		return 1;
	}
}
