/*
 * Keeps recent VP8 packets under a 16-bit key for later lookup, plus a FIFO queue of packets
 * waiting to be resent. Stored packets are evicted in insertion order and released through
 * VP8Frame.releaseByteArray. The map and key list are guarded by this object's lock, and the queue
 * by its own lock.
 */
package com.telnevex.rtpv2;

import com.belmevia.lib.video.VP8Frame;

import java.util.LinkedList;
import java.util.TreeMap;

public class RTPRetransmitBuffer {
	protected final int MAX_RTPACKETBUFFER = 30;

	protected LinkedList<Short> keyBuffer;
	protected LinkedList<byte[]> retransmitQueue;
	protected TreeMap<Short, byte[]> packetBuffer;
	
	public RTPRetransmitBuffer() {
		keyBuffer = new LinkedList<Short>();
		retransmitQueue = new LinkedList<byte[]>();
		packetBuffer = new TreeMap<Short, byte[]>();
	}
	
	public void addPacket(byte[] vp8Packet, int picid, int tl0picidx) {
		// Only the low byte of each id is used. For example, picid 0x12 and tl0picidx 0x34 give
		// key 0x1234.
		int imageid = ((picid & 0xFF) << 8) | (tl0picidx & 0xFF) ;
		Short key = new Short((short) imageid);
		
		synchronized (this) {
			// Evicts before adding only once the map already holds more than 30 entries, so it can
			// reach 31 after the put.
			if (packetBuffer.size() > MAX_RTPACKETBUFFER) {
				Short oldestKey = keyBuffer.removeFirst();
				byte[] toRemove = packetBuffer.remove(oldestKey);
				VP8Frame.releaseByteArray(toRemove);
			}

			keyBuffer.add(key);
			packetBuffer.put(key, vp8Packet);
		}
	}
	
	public byte[] getFrame(short imageid) 
	{
		synchronized (this) {
			return packetBuffer.get(new Short(imageid));
		}
	}
	
	//just add, no need to VP8FrameDepot
	public void addRetransmitQueue(byte[] vp8Packet) {
		synchronized (retransmitQueue) {
			retransmitQueue.add(vp8Packet);
		}
	}
	
	public boolean hasRetransmitPacket() {
		return (retransmitQueue.isEmpty() == false);
	}
	
	public byte[] getRetransmitPacket() {
		synchronized (retransmitQueue) {
			if (retransmitQueue.isEmpty() == false) {
				return retransmitQueue.removeFirst();
			} else {
				return null;
			}
		}
	}
}
