/*
 * Sends encoded silence on an RTP session in place of microphone input. The constructor queues one
 * SilenceAudioInputStream. run takes queued streams one at a time through nextStream and encodes
 * each with the encoder matching the session's payload type. It sends packets and sleeps after
 * every fifth one to stay near real time. It stops when stopProcessing clears active or the queue
 * runs out.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.encoder.ALAWEncoder;
import com.telnevex.sip.audio.encoder.AudioEncoder;
import com.telnevex.sip.audio.encoder.GSMEncoder;
import com.telnevex.sip.audio.encoder.SPEEXEncoder;
import com.telnevex.sip.audio.encoder.ULAWEncoder;
import com.telnevex.sip.audio.streams.SilenceAudioInputStream;

import java.io.IOException;
import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

/**
 * Codec will be set through RTPSession
 */

public class CaptureSilence extends Capture
{

	protected AudioInputStream lowRateStream = null;

	protected LinkedList<AudioInputStream> inputStreams = new LinkedList<AudioInputStream>();

	protected volatile boolean active = true;

	public CaptureSilence(final RTPSession rtpSession)
	{
		super();
		setRtpSession(rtpSession);
		initAudioStreams();
	}

	protected void initAudioStreams()
	{
		{
			SilenceAudioInputStream stream = new SilenceAudioInputStream();
			inputStreams.addLast(stream);
		}
	}
	
	/**
	 * Listener beenden
	 */
	public void stopProcessing()
	{
		
		SipLogger.debug("Capture: StopProcessing()");
		active = false;
		// Wakes waiters on the notifier group and on this object's monitor. run does not wait on
		// either and sees the volatile flag before its next packet.
		notifyGroup();

		synchronized (this)
		{
			this.notify();
		}
	}

	/**
	 * Closes the previously handed-out stream before returning the next one, or null when the
	 * queue is empty, so at most one source stream stays open.
	 */
	protected AudioInputStream nextStream()
	{
		if (inputStreams.isEmpty())
		{
			if( lowRateStream != null)
			{
				try
				{
					lowRateStream.close();
				}
				catch (IOException e)
				{
				}
			}
			return null;
		}
		if( lowRateStream != null)
		{
			try
			{
				lowRateStream.close();
			}
			catch (IOException e)
			{
			}
		}
		lowRateStream = inputStreams.removeFirst();
		return lowRateStream;
	}
	
	@Override
	public void run()
	{
		SipLogger.debug("Capture: CaptureSilence!");
		if( this.rtpSession == null)
		{
			SipLogger.error("CaptureSilence: No RTPSession defined!");
			return;
		}
		AudioInputStream sourceStream = null;
		try
		{
			while((sourceStream = nextStream()) != null)
			{
				long duration = 2;
				
				AudioFormat pcmFormat = sourceStream.getFormat();
				// Zeit in ms, um einen Teil des Streams zu lesen / verarbeiten
				// muss synchron mit dem Empfänger-Stream sein, d.h., die 
				// Buffergrößen müssen bekannt sein oder man muss es ausprobieren.

				
				float msPerPacket = (AudioUtil.getPCMBufferSize(pcmFormat) / pcmFormat.getFrameSize()) / pcmFormat.getFrameRate() * 1000;
				SipLogger.debug("MS per Packet : " + msPerPacket + " / " + ((long) msPerPacket - duration));
				
				long actTime = System.currentTimeMillis();
				int i = 0;
				AudioEncoder encoder = null;
				// Same mapping as CaptureAudioV2 but without iLBC: type 98 or any unlisted type
				// ends run with no packets sent.
				switch( rtpSession.getPayloadType())
				{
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
				byte[] streamPiece;
				while (active)
				{
					streamPiece = encoder.getEncodedPacket();
					if( streamPiece == null)
					{
						SipLogger.debug("End of Stream reached!");
						break;
					}
					rtpSession.sendRTPPacket(streamPiece);
					i++;

					// nach jeweils 5 Paketen auf die Echtzeit warten
					if( (i % 5) == 0)
					{
						// The budget for five packets minus time already spent. At 20 ms per
						// packet it is 5 × (20 − 2) = 90 ms, so if sending took 10 ms it sleeps
						// 80. The 2 ms trim makes sending run slightly ahead of real time.
						long sleep = (5 * ((long) msPerPacket - duration)) - (System.currentTimeMillis() - actTime);
						if( sleep > 0)
						{
							Thread.sleep(sleep);
						}
						actTime = System.currentTimeMillis();
					}
				}
			}
		}
		catch( Exception e)
		{
			SipLogger.error("CaptureTestCall", e);
		}
		finally
		{	 
			SipLogger.debug("Capture: Closing sourceStream...");
			// sourceStream is null when the queue ran out, since nextStream closed the last stream
			// itself. It is set only when an exception or early return left a stream in hand.
			if( sourceStream != null)
			{
				try
				{
					sourceStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			SipLogger.debug("Capture: ...done!");
		}
	}
}
