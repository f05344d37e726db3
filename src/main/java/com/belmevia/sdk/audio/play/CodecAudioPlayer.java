/*
 * Receives RTP audio packets through the inherited jitter buffer, decodes them with a codec built
 * from the given codec type, and plays the resulting samples. readPacket() blocks for one packet
 * and reports through its Out arguments whether data arrived, the wait timed out, or the stream
 * closed. playAsync() writes decoded frames to this player's own AudioTrack, while playSync()
 * passes them to the peer capture source. Both loop while isDropSilence() is true and skip
 * near-silent frames when the track lacks room for them, using isSilent() for the amplitude test.
 */
package com.belmevia.sdk.audio.play;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.audio.codec.Codec;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.lib.util.pool.ShortArrayPool;
import com.belmevia.sdk.pub.util.Out;

public class CodecAudioPlayer extends AudioTrackPlayer {
	
	private final Object monitor = new Object();
	
	/**
	 * Uses a buffer factor of 1, which is the platform minimum track buffer. The extra objects are
	 * forwarded to the codec factory.
	 */
	public CodecAudioPlayer(RTPSession rtpSession, CodecType codecType, Object ... objects) {
		super(rtpSession, 1);
		
		final Codec config = codecType.createCodec(objects);
        setConfig(config);
	}
	
		
	/**
	 * On success, returns the packet payload and sets len to its data length. After a read timeout
	 * it returns null with end false, and once the stream is closed it returns null with end true.
	 * Either Out argument may be null.
	 */
	public byte[] readPacket(Out<Integer> len, Out<Boolean> end)
	{
		RTPPacket packet = null;
		try
		{
			// Times the blocking read so that any wait over 80 ms is logged together with the
			// jitter buffer's fill level.
			long ts = System.currentTimeMillis();
			packet = getPacketReader().read();
			long td = System.currentTimeMillis() - ts;
			if(td > 80) {
				Ln.d("AudioPlay", "Late packet: " + td + ", available: " + getPacketReader().available() );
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
			Ln.d("AudioPlay", "Timeout receiving data!");
		} else {
			RtpPacketDepot.instance().deposit(packet);
			if(len != null)
				len.value = packet.getDataLength();
			
			return packet.getData();			
		}
		
		return null;
	}


	@Override
	public void playAsync() {
        try {
        	SipLogger.debug("Play using: " + getConfig().getClass().getSimpleName());

            // Receiving Start
            byte[] decrypted ;
            short[] lin;
            int samples;
            Out<Boolean> end = new Out<Boolean>();
            Out<Integer> len = new Out<Integer>();

            // Allocated once per session and reused for every decoded frame.
            lin = new short[getConfig().getSamplesPerFrame()];
            short[] tmp = new short[getConfig().getSamplesPerFrame()];

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            
            
            // Starts the local track only when no peer is set.
            startLocal();
            
            while(isDropSilence())
            {
                decrypted = readPacket(len, end);
                
                // Stop once the stream has been closed
                if(end.value)
                {
                    break;
                } 
                else if (decrypted == null) {
                	continue;
                }
                
                // decode() fills lin and returns the sample count, which the silence test below
                // uses.
                samples = getConfig().decode(decrypted, len.value, lin);

                if(getPendingFrames() == 0) {
                	Ln.d("AudioPlay", "AudioTrack buffer is empty!");
                	Ln.d("AudioPlay", "***");
                }
 
                /* check if packet is silent and drop it if so */
            	if(getAvailableSpace() < samples && isSilent(lin, samples, 35)) {
                	Ln.d("AudioPlay", "Dropping Silence Packet!");
                	continue;
                }
                
                writeSamples(lin, lin.length);

                ByteArrayDepot.instance().deposit(decrypted);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Stops the local track however the loop ends; run() releases the track afterwards.
            stopLocal();
	        Ln.d("AudioPlay", "Playing stopped");
            SipLogger.debug("Playing stopped.");
        }
	}

	@Override
	public void playSync() {
        try {
        	SipLogger.debug("Play (sync) using: " + getConfig().getClass().getSimpleName());
        	Ln.d("AudioPlay", "Play (sync) using: " + getConfig().getClass().getSimpleName());

            // Receiving Start
            byte[] decrypted ;
            int samples;
            Out<Boolean> end = new Out<Boolean>();
            Out<Integer> len = new Out<Integer>();

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            while(isDropSilence())
            {
                decrypted = readPacket(len, end);

                // Stop once the stream has been closed
                if(end.value)
                {
                	Ln.d("AudioPlay", "PlayStream is closed.");
                    break;
                } 
                else if (decrypted == null) {
                	continue;
                }
                
                // Unlike playAsync(), a separate pooled array is acquired for each packet and
                // passed on to the peer.
                final short[] lin = ShortArrayPool.getInstance().acquire(getConfig().getSamplesPerFrame());
                samples = getConfig().decode(decrypted, len.value, lin);

 
                /* check if packet is silent and drop it if so */
            	if(getAvailableSpace() < samples && isSilent(lin, samples, 35)) {
                	Ln.d("AudioPlay", "Dropping Silence Packet!");
                	continue;
                }

                getPeer().playPacket(lin, lin.length);

                ByteArrayDepot.instance().deposit(decrypted);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	SipLogger.debug("Playing stopped.");
	        Ln.d("AudioPlay", "Playing stopped.");
        }	
	}
	
/**
 * Returns false as soon as one of the first len samples exceeds threshold in absolute value, and
 * true otherwise, including when len is 0. Each short is widened to int before Math.abs, so -32768
 * counts as 32768. For example, {10, -40} with threshold 35 returns false at the second sample.
 */
public static boolean isSilent(short[] samples, int len, int threshold) {

    int index = 0;

    while (index < len) {

       if (Math.abs(samples[index++]) > threshold)
          return false;

    }

    return true;
}
}
