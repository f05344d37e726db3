/*
 * Buffers incoming RTP packets in timestamp order so a reader can take them out smoothly despite
 * network jitter. handleRTPEvent is the producer side: it stores each new packet, drops some on
 * purpose as the buffered delay grows, and wakes a waiting reader through the monitor object. read
 * is the consumer side: it waits for a packet, cuts an overgrown buffer back and returns the
 * earliest one. close marks the stream closed and wakes all waiters, so a blocked read ends with
 * StreamClosedException.
 */
package com.belmevia.sdk.b.c.rtp;

import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class JitterBufferStream extends RTPStreamV2{
	private Object monitor = new Object();

	private boolean closed = false;

	/**
	 * Ordering and equality both come from the timestamp, so two packets with the same timestamp
	 * count as one and the second is rejected as a duplicate.
	 */
	private SortedSet<RTPPacket> packets = Collections.synchronizedSortedSet(new TreeSet<RTPPacket>(new Comparator<RTPPacket>() {

		@Override
		public int compare(RTPPacket a, RTPPacket b) {
			if(a.getTimeStamp() > b.getTimeStamp())
				return 1;
			else if(a.getTimeStamp() < b.getTimeStamp())
				return -1;
			else 
				return 0;
		}
	}));

	/**
	 * receivedCount paces the deliberate drops; readCount only paces the delay log.
	 */
	private long receivedCount = 0;
	private long readCount = 0;

	public JitterBufferStream(RTPSession session) {
		super(session);
		this.closed = false;
	}

	private void waitForPacket(long timeout){
		synchronized(monitor){
			try {
				monitor.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Trims only above 100 packets, then drops the oldest down to 50; with 130 buffered, 80 are
	 * removed.
	 */
	private void trimBuffer(){
		if(packets.size() <= 100)
			return;
		int numDropped;
		synchronized(packets){
			numDropped = 0;
			while(packets.size() > 50){
				packets.remove(packets.first());
				++numDropped;
			}
		}
		Ln.d("AudioPlay", "*** handled massive delay and dropped %d packets", numDropped);
	}
	private void notifyWaiter(){
		synchronized(monitor){
			monitor.notify();
		}
	}
	@Override
	public int available(){
		return packets.size();
	}

	public long getBufferedDelay(){
		// Counts each packet as 20 ms, so 10 buffered packets report 200 ms.
		return packets.size()*1000/50;
	}

	@Override
	public void close(){
		super.close();
		this.closed = true;
		synchronized(monitor){
			monitor.notifyAll();
		}
	}

	@Override
	public void handleRTPEvent(RTPPacket pkt){
		if(pkt == null)
			return;
		if(packets.contains(pkt))
			return;
		// A drop never happens into an empty buffer; receivedCount still rises for dropped
		// packets.
		boolean dropped = shouldDropPacket() && !packets.isEmpty();
		if(!dropped){
			packets.add(pkt);
			notifyWaiter();
		}
		else{
			Ln.d("AudioPlay", "dropping packet...");
		}

		++receivedCount;
	}

	@Override 
	public synchronized RTPPacket read() throws StreamClosedException{
		if(packets.isEmpty()){
			// Waits up to 60 seconds; a null return below means the wait ended with the buffer
			// still empty.
			waitForPacket(60000);
		}
		if(closed){
			throw new RTPStreamV2.StreamClosedException();
		}

		if(packets.isEmpty()){
			Ln.d("AudioPlay", "Buffer is empty!");
			return null;
		}

		trimBuffer();

		RTPPacket pkt = packets.first();
		packets.remove(pkt);
		if(readCount % 50 == 0)
			Ln.d("AudioPlay", "Delay (Time/Packets): %d / %d", getBufferedDelay(), packets.size());

		++readCount;
		return pkt;
	}

	protected boolean shouldDropPacket(){
		long delay = getBufferedDelay();
		// With 15 packets the delay is 300 ms, so one arrival in 20 is dropped; below 100 ms, that
		// is fewer than 5 packets, nothing is dropped.
		if(delay >= 100 && delay < 250){
			return receivedCount % 30 == 0;
		}
		else if(delay >= 250 && delay < 500){
			return receivedCount % 20 == 0;
		}
		else if(delay >= 500 && delay < 1500){
			return receivedCount % 15 == 0;
		}
		else if(delay >= 1500){
			return receivedCount % 10 == 0;
		}
		else{
			return false;
		}

	}


}
