/*
 * Captures microphone audio and streams it as encoded RTP packets on its own thread. run opens a
 * 44.1 kHz 16-bit mono line, from the configured microphone mixer when set and the default
 * otherwise. It resamples that line to 8 kHz and hands the result to captureAudio. captureAudio
 * picks an encoder from the session's payload type and sends one packet per loop until
 * stopProcessing clears active, the line closes or the encoder returns null. run's finally block
 * then releases the streams and the line, whatever ended the loop.
 */
package com.telnevex.sip.audio;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.encoder.ALAWEncoder;
import com.telnevex.sip.audio.encoder.AudioEncoder;
import com.telnevex.sip.audio.encoder.GSMEncoder;
import com.telnevex.sip.audio.encoder.ILBCEncoder;
import com.telnevex.sip.audio.encoder.SPEEXEncoder;
import com.telnevex.sip.audio.encoder.ULAWEncoder;

import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.Control;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.TargetDataLine;

import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;

/**
 * Codec will be set through RTPSession
 */

public class CaptureAudioV2 extends Capture
{

	protected TargetDataLine targetLine = null;

	/**
	 * Volatile because stopProcessing runs on another thread while the capture loop polls this
	 * flag.
	 */
	protected volatile boolean active = true;

	/**
	 * The line buffer holds this many 20 ms packets: 6 × 1764 = 10584 bytes at 44.1 kHz.
	 */
	protected int bufferFactor = 6;

	protected AudioControl audioControl = null;

	/**
	 * Streams opened in run are added here so closeStreams can close them all, even after an
	 * exception.
	 */
	protected LinkedList<AudioInputStream> openStreams = new LinkedList<AudioInputStream>();

	public CaptureAudioV2(final RTPSession session)
	{
		super();
		SipLogger.debug("CaptureAudioV2()");
		this.rtpSession = session;
		audioControl = new AudioControl();
	}

	/**
	 * Listener beenden
	 */
	public void stopProcessing()
	{

		SipLogger.debug("CaptureAudioV2: StopProcessing()");
		// Only signals the loop; run closes the line and streams once the loop next checks the
		// flag.
		active = false;
	}

	/**
	 * Close failures are ignored so one failing stream does not keep the others open; the list is
	 * emptied afterwards.
	 */
	protected void closeStreams()
	{
		for (AudioInputStream stream : openStreams)
		{
			SipLogger.debug("Close Stream : " + stream.toString());
			try
			{
				stream.close();
			}
			catch (Exception e)
			{
			}
		}
		openStreams.clear();
	}

	@Override
	public void run()
	{
		targetLine = null;
		try
		{
			AudioFormat pcmFormat44100 = AudioUtil.getPCMFormat44100();
			int pcmBufferSize = AudioUtil.getPCMBufferSize(pcmFormat44100);

			try
			{
				// Suche passende TargetDataLine im System
				if (getAudioProperties() != null && getAudioProperties().getMicrophoneMixer() != null)
				{
					try
					{
						// A failure here is logged and falls through to the default line below
						// rather than aborting capture.
						targetLine = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), pcmFormat44100);
					}
					catch (Exception e)
					{
						targetLine = null;
						SipLogger.error("captureSpeex", e);
					}
				}
				// Kein passendes Mixer gefunden! Nutze den Standard-Mixer
				if (targetLine == null)
				{
					SipLogger.debug("Capture: Using Default Mixer!");
					targetLine = AudioSystem.getTargetDataLine(pcmFormat44100);
				}
				try
				{
					// If this open fails, the line is closed and one more open is tried. An
					// exception from that retry reaches the outer handlers and ends run.
					targetLine.open(pcmFormat44100, pcmBufferSize * bufferFactor);
				}
				catch (Exception e1)
				{
					SipLogger.error("capture:TargetDataLine couldn't be opened!", e1);
					try
					{
						targetLine.close();
					}
					catch (Exception e)
					{

					}
					targetLine.open(pcmFormat44100, pcmBufferSize * bufferFactor);
				}
				SipLogger.debug("Capture: Using Line Format " + targetLine.getFormat() + " / Buffer : " + targetLine.getBufferSize());
				SipLogger.debug("Capture: Using Mixer " + targetLine.getClass().getSimpleName());

				// The mixer and control enumeration below only writes diagnostic logs.
				Mixer.Info mixerInfo[] = AudioSystem.getMixerInfo();
				SipLogger.debug("Capture: Found Mixer : " + mixerInfo.length);
				for (Mixer.Info info : mixerInfo)
				{
					SipLogger.debug("Capture: Mixer : " + info.getName().toString() + " / " + info.getDescription());
					Mixer mixer = AudioSystem.getMixer(info);
					SipLogger.debug("Capture: Info : " + mixer.getLineInfo().toString());
				}
				
				Control[] controls = targetLine.getControls();
				SipLogger.debug("Capture: Found Controls : " + controls.length);
				for (Control control : controls)
				{
					SipLogger.debug("Capture: Control : " + control.getType().toString());
				}
				
				if (targetLine.isControlSupported(FloatControl.Type.VOLUME))
				{
					FloatControl control = (FloatControl) targetLine.getControl(FloatControl.Type.VOLUME);
					// (max − min) / 100 × 100 equals max − min, so this sets the truncated minimum
					// plus the full range, which is the maximum. With min −80 and max 6 it sets 6.
					int volume = (int) ((int) control.getMinimum() + (control.getMaximum() - control.getMinimum()) / 100.0F * 100.0F);
					control.setValue(volume);
				}
			}
			catch (LineUnavailableException e)
			{
				SipLogger.error("run", e);
				return;
			}
			catch (SecurityException e)
			{
				SipLogger.error("run", e);
				return;
			}
			catch (Exception e)
			{
				SipLogger.error("run", e);
				return;
			}

			// Also unmutes the line and raises its volume to at least the base class minimum when
			// volume control is supported.
			setMinVolume(targetLine);

			AudioInputStream sourceStream = new AudioInputStream(targetLine);

			AudioFormat pcmFormat8000 = AudioUtil.getPCMFormat8000();
			SampleRateConversionProvider sampleRateConversionProvider = new SampleRateConversionProvider();

			// Encoders receive 8 kHz 16-bit PCM, so the 44.1 kHz line stream is resampled here.
			AudioInputStream convertedPcmStream = sampleRateConversionProvider.getAudioInputStream(pcmFormat8000, sourceStream);

			// Both the converted stream and the underlying line stream are registered so both get
			// closed.
			openStreams.add(convertedPcmStream);
			openStreams.add(sourceStream);

			// The line starts only after its streams exist, just before the send loop begins
			// reading.
			targetLine.start();
			captureAudio(convertedPcmStream);
			SipLogger.debug("Capture: Closing Target Data Line...");
		}
		catch (Exception e)
		{
			SipLogger.error("run", e);
		}
		finally
		{
			// Teardown runs streams first, then stop, flush and close of the line. Each step is
			// guarded separately so one failure does not skip the rest.
			closeStreams();

			// Stoppen und Freigeben der TargetDataLine
			if (targetLine != null)
			{
				try
				{
					if( targetLine.isRunning())
					{
						targetLine.stop();
					}
					else
					{
						SipLogger.debug("targetLine already stopped!");
					}
				}
				catch( Exception e)
				{
					
				}
				try
				{
					targetLine.flush();
				}
				catch( Exception e)
				{
					
				}
				
				try
				{
					if( targetLine.isOpen())
					{
						targetLine.close();
					}
					else
					{
						SipLogger.debug("targetLine already closed!");
					}
					targetLine = null;
				}
				catch( Exception e)
				{
					
				}
				targetLine = null;
			}
			SipLogger.debug("Capture: ...done!");
		}
	}

	/**
	 * Sendet Audiodaten an die RTP-Session
	 * 
	 * @param sourceStream
	 */
	protected void captureAudio(final AudioInputStream sourceStream)
	{
		try
		{
			long duration = 1;
			AudioFormat pcmFormat = sourceStream.getFormat();
			// Only logged here. For the 8 kHz stream: 320 bytes / 2 = 160 frames, / 8000 × 1000 =
			// 20 ms.
			float msPerPacket = (AudioUtil.getPCMBufferSize(pcmFormat) / pcmFormat.getFrameSize()) / pcmFormat.getFrameRate() * 1000;
			SipLogger.debug("MS per Packet : " + msPerPacket + " / " + ((long) msPerPacket + duration));

			AudioEncoder encoder = null;
			// 0, 3 and 8 are the static RTP types for µ-law, GSM and A-law; 97 and 98 select Speex
			// and iLBC here. Any other type returns at once without sending anything.
			switch (rtpSession.getPayloadType())
			{
				case 98:
					encoder = new ILBCEncoder();
					encoder.setSourceStream(sourceStream);
					break;
				case 97:
					encoder = new SPEEXEncoder(rtpSession);
					encoder.setSourceStream(sourceStream);
					break;
				case 8:
					encoder = new ALAWEncoder();
					encoder.setSourceStream(sourceStream);
					break;
				case 3:
					encoder = new GSMEncoder();
					encoder.setSourceStream(sourceStream);
					break;
				case 0:
					encoder = new ULAWEncoder();
					encoder.setSourceStream(sourceStream);
					break;
				default:
					return;
			}

			// Unlike CaptureSilence this loop never sleeps, so the packet rate depends on how fast
			// the encoder gets data from the stream.
			while (active && targetLine != null && targetLine.isOpen())
			{
				byte[] buffer;
				// While silence is set, the encoder's silence packet is sent instead, so the RTP
				// stream keeps flowing.
				if (!silence)
				{
					buffer = encoder.getEncodedPacket();
				}
				else
				{
					buffer = encoder.getSilencePacket();
				}
				// A null packet marks the end of the source stream and ends capture.
				if (buffer == null)
				{
					SipLogger.debug("End of Stream reached!");
					return;
				}
				rtpSession.sendRTPPacket(buffer);
			}
		}
		catch (Exception e)
		{
			SipLogger.error("CaptureAudioV2", e);
		}
		finally
		{
			SipLogger.debug("Capture: ...done!");
		}
	}

	public static void main(final String[] args)
	{
		
	}
}
