/*
 * Plays an RTP audio stream by decoding each packet and writing the samples to the NativeAudio
 * instance instead of an AudioTrack. run() reads packets from this player's own jitter buffer and
 * decodes each one into a single pooled frame array. It keeps writing until the stream closes or
 * stopProcessing() clears the running flag. The speakerphone is switched off before the loop and
 * again during cleanup, after which the jitter buffer is closed and dropped.
 */
package com.belmevia.sdk.audio.play;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.telnevex.sip.audio.Play;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.audio.codec.Codec;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.b.c.rtp.JitterBufferStream;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.lib.util.pool.ShortArrayPool;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Out;

public class NativeAudioPlayer extends Play {
	private JitterBufferStream packetReader;
	private Codec config ;
  
	/**
	 * Volatile so that a clear made by stopProcessing() on another thread is seen by the loop in
	 * run().
	 */
	private volatile boolean running = false;

	public NativeAudioPlayer(RTPSession rtpSession, CodecType codecType, Object... o)
	{
		setRtpSession( rtpSession );
		packetReader = new JitterBufferStream(rtpSession);
		config = codecType.createCodec(o);
	}

	/**
	 * Same contract as CodecAudioPlayer.readPacket(): payload and length on success, null with end
	 * false on timeout, and null with end true once the stream is closed.
	 */
	public byte[] readPacket(Out<Integer> len, Out<Boolean> end)
      {
		RTPPacket packet = null;
		try
		{
			long ts = System.currentTimeMillis();
			packet = packetReader.read();
			long td = System.currentTimeMillis() - ts;
			if(td > 80) {
				log("Late packet: " + td + ", available: " + packetReader.available() );
			}
			if(end != null)
				end.value = false;
		}
		catch(RTPStreamV2.StreamClosedException sc)
		{
	        SipLogger.debug("Stream has been closed!");
	        if(end != null)
	        	end.value = true;
	        
	        RtpPacketDepot.instance().deposit(packet);
	        
	        return null;
		}
		
		if(packet == null) {
			log("Timeout receiving data!");
		} else {
			RtpPacketDepot.instance().deposit(packet);
			if(len != null)
				len.value = packet.getDataLength();
			
			return packet.getData();
		}
		
		return null;
	}


	private void log(String msg)
	{
		Ln.d("AudioPlay", msg);
	}
	
	private void reset()
	{
	}
	

	@Override
	public void run()
	{	
		SipLogger.debug("Play (native) using: " + config.getClass().getSimpleName());
		try
		{
			running = true;
			reset();

            // Receiving Start
            byte[] decrypted ;
            Out<Boolean> end = new Out<Boolean>();
            Out<Integer> len = new Out<Integer>();
            // One frame-sized pooled array is reused for every packet of the session.
            short[] samples = ShortArrayPool.getInstance().acquire(config.getSamplesPerFrame());
            
            AudioUtil2.setSpeakerphone(C2CallSdk.instance().getContext(), false);
            
            while(running)
            {
                decrypted = readPacket(len, end);

                // Stop once the stream has been closed
                if(end.value)
                {
                	log("PlayStream is closed.");
                    break;
                } 
                else if (decrypted == null) {
                	continue;
                }
                
                final int n = len.value;
                config.decode(decrypted, n, samples);
                
                // The whole frame buffer is written, whatever count decode returns.
                NativeAudio.instance().writeShorts(samples, samples.length);
                
                ByteArrayDepot.instance().deposit(decrypted);
            }
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			SipLogger.debug("Playing stopped.");
			log("Playing stopped.");
			AudioUtil2.setSpeakerphone(C2CallSdk.instance().getContext(), false);
			try
			{
				// The reader is closed and set to null once playback ends.
				packetReader.close();
				packetReader = null;
			} catch (Exception ex) {
	            ex.printStackTrace();
	        }
		}
	}

	@Override
	public void stopProcessing() {
		log("stopProcessing()");
		running = false;
	}
}
