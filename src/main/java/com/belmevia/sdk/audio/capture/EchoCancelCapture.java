/*
 * Java capture that reads fixed-size frames, encodes them with the session's codec and sends each
 * payload over RTP. captureLoop reads the AudioRecord directly. captureWithEchoCancellation pulls
 * frames from the CaptureSource and sends the alternate frame when the source flags it valid. The
 * constructor fails fast if the recorder is unusable, and it creates the codec only after the
 * recorder.
 */
package com.belmevia.sdk.audio.capture;

import android.os.Process;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.enhance.EchoCancellation;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.lib.util.pool.ShortRingBuffer;
import com.belmevia.sdk.pub.util.Out;

public class EchoCancelCapture extends AudioCapture {
	private final ShortRingBuffer farEndBuffer = new ShortRingBuffer();
	private final ShortRingBuffer nearEndBuffer = new ShortRingBuffer();
	

	public EchoCancelCapture(RTPSession aSession, CodecType aCodecType, Object...aCodecData) {
		// A multiplier of 1 makes the recorder buffer exactly the platform minimum.
		super(aSession, 1);

		if (!isInitialized()) {
			// Released before throwing, so the native recorder is not left allocated by an object
			// that is never returned.
			releaseRecorder();
			throw new IllegalStateException("AudioRecord could not be initialized!");
		}
		setCodec(aCodecType.createCodec(aCodecData));
	}

	@Override
	public synchronized void captureLoop() {
		short[] recPacket;
		short[] zeroPacket;
		int packetSize;
		int readBytes;
		byte[] payload;

		try {
			SipLogger.debug("Capture using: " + getCodec().getClass().getSimpleName());
			packetSize = getCodec().getSamplesPerFrame();
			recPacket = new short[packetSize];
			zeroPacket = new short[getCodec().getSamplesPerFrame()];
			payload = new byte[getCodec().getEncodedSize()];

			SipLogger.debug("Capture: Starting Audio Capture!");

			SipLogger.debug("Capture: Packet size (shorts): "
					+ packetSize);

			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			log("start()");
			startRecording();
			while (isActive()) {
				// A negative result is an AudioRecord error code; it ends the loop, and the
				// finally block then calls stopCapture.
				if ((readBytes = getRecorder().read(recPacket, 0, packetSize)) < 0) {

					SipLogger.debug("Capture - EOF");
					return;
				}

				// Silenced frames are dropped entirely, so no RTP packet is sent for them.
				if (isSilence()) {
					continue;
				}

				// Under global silence a zero frame is encoded instead, so packets keep flowing.
				// readBytes now holds the encoded length, e.g. 33 bytes for a 160-sample GSM
				// frame.
				readBytes = Capture.isGlobalSilence() ? getCodec().encode(
						zeroPacket, payload) : getCodec()
                        .encode(recPacket, payload);

				getRtpSession().sendRTPPacket(payload, readBytes);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log(e.getMessage());

		} finally {
			log("stop()");
			stopCapture();

		}
	}
	
	@Override
	public synchronized void captureWithEchoCancellation() {
		try
		{
			SipLogger.debug("Capture using: " + getCodec().getClass().getSimpleName());
			
			int packetSize = getCodec().getSamplesPerFrame();
			short[] recPacket = new short[packetSize];
			short[] zeroPacket = new short[getCodec().getSamplesPerFrame()];
			short[] refPacket = new short[getCodec().getSamplesPerFrame()];
			byte[] payload = new byte[getCodec().getEncodedSize()];
			
			SipLogger.debug("Capture: Starting Audio Capture!");
			
			SipLogger.debug("Capture: Packet size (shorts): " + packetSize);
			
			log("start()");
			startRecording();
			Out<Boolean> valid = new Out<Boolean>();
			
			
			farEndBuffer.reset();
			nearEndBuffer.reset();
			// Set up each time this loop starts, using the codec's frame size, e.g. 160 samples.
			EchoCancellation.instance().init(getCodec().getSamplesPerFrame(), 800);
			while(isActive ()) {
				
				
				int size = getSource().readPacket(recPacket, refPacket, zeroPacket, valid);
				
				if (size < 0) {

					Ln.d("audio", "Capture - EOF");
					SipLogger.debug("Capture - EOF");
					return;
				}

				if (isSilence()) {
					continue;
				}
				
				short[] source = recPacket;
				// valid is null-checked before unboxing; when the source marks it true, the ref
				// frame is encoded instead of the raw one.
				if (valid.value != null && valid.value)
				{
					source = refPacket;
				}
				
				int payLoadSize = getCodec().encode(source, payload);
				getRtpSession().sendRTPPacket(payload, payLoadSize);
					
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Unlike captureLoop, this method does not stop capture itself; run's close() does
			// that afterwards.
			log("stop()");
		}
		
		
	}
	
	private static void log(String msg)
	{
		Ln.d("AudioCapture", msg);
	}

}
