/*
 * Turns RTP packets pushed in by an RTPSession into a byte stream. The constructor registers the
 * object as the session's listener. handleRTPEvent logs timing, may drop a packet when too much
 * audio is queued, and otherwise stores it in a ring of slots keyed by extended sequence number.
 * read blocks until data arrives, then returns payload bytes packet by packet, skipping empty
 * slots as lost packets. dataSize counts bytes stored and dataPos bytes consumed, so available is
 * their difference; close clears open and wakes a blocked reader, which then returns -1.
 */
package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.NotifyInputStream;

import java.io.IOException;
import java.util.Objects;

/**
 *
 * java.io.InputStream for receiving RTP audio.
 *
 */
public class RTPStream extends NotifyInputStream
							   implements RTPListener {
	
	private boolean open = true;
	/**
	 * Length of one blocking round in read; it is multiplied by 1000 before being passed to
	 * waitGroup.
	 */
	private long timeout = 900; // 15minutes
	
	/**
	 * reportTimer and bufferTimer hold the System.currentTimeMillis value after which the next
	 * delay or buffer debug line is logged, each pushed 10 seconds ahead when it fires.
	 */
	private long reportTimer = 0;
	private long bufferTimer = 0;
	private long delay = 0;
	private long packetCount = 0;
	protected int lostPacketCount = 0;
	private int restFrameLen = 0;
	
	// Buf for RTPPackets... you can make this smaller
	// or bigger by changin this value. 
	protected RTPPacket packetBuf[] = null;
	/**
	 * Ring size; a packet's slot is its sequence number, counted on past 65535, modulo this, so packets 2500 numbers apart
	 * share a slot.
	 */
	protected int numPackets = 2500;	  
	
	// Synchronization stuff
	protected int dataSize = 0; 
	protected int dataPos = 0;
	/**
	 * Stays -1 until addData stores a first packet, which lets that packet skip the timestamp
	 * check.
	 */
	protected long currentSeqNum=-1;
	protected long currentTStamp=0;
	protected int currentIdx=0;
	protected byte[] currentBuf=null;
	protected int currentPos=0;
	
	/**
	 * Wall-clock time at the first packet, paired with that packet's RTP timestamp in
	 * firstPktTimeStamp, as the zero point for the delay estimate.
	 */
	protected long localTimeStamp=0;
	protected long firstPktTimeStamp=0; 
	protected long lastPktTimeStamp=0; 
	
	protected boolean waitFlag=false;
	
	private RTPSession session;
	/**
	 * The 16-bit RTP number carried on past 65535 so ring positions keep advancing after
	 * wraparound; -1 before the first packet reaches addData.
	 */
	private long lastExtSeq = -1;

	/**
	 * Starts RTPStreamer for receiving incoming RTP audio
	 * 
	 * @param rtpSession
	 * @throws IOException
	 */
	public RTPStream(RTPSession rtpSession) throws IOException {
		super();
		session = rtpSession;
		open=true;
		packetBuf = new RTPPacket[numPackets];
		session.setRTPListener(this);
	}

	public void handleRTPEvent(RTPPacket pkt) {

		if (pkt==null)
		{
			return;
		}
		
		try {

			if (firstPktTimeStamp == 0) {
				firstPktTimeStamp = pkt.getTimeStamp();
				lastPktTimeStamp = pkt.getTimeStamp();
				localTimeStamp = System.currentTimeMillis();
			} else if (pkt.getTimeStamp() > lastPktTimeStamp) {
				// Both times are in timestamp units, with elapsed wall time counted in whole
				// packets; the difference in packets times msPerPacket is the delay. Example: 20
				// ms and 160 samples per packet, 1000 ms elapsed gives curTime 50*160 = 8000;
				// overTime 7680 gives delay 320/160*20 = 40 ms.
				long overTime = pkt.getTimeStamp()-firstPktTimeStamp; // Playback time
				long curTime = (System.currentTimeMillis()-localTimeStamp) / 
						session.getMsPerPacket() * session.getSamplesPerPacket(); // Current time
				delay = ((curTime - overTime) / session.getSamplesPerPacket()) * session.getMsPerPacket();
				lastPktTimeStamp = pkt.getTimeStamp();
				if (System.currentTimeMillis() > reportTimer) {
					reportTimer = System.currentTimeMillis() + 10000;
					int buffer = 0;
					try 
					{
						// Queued bytes divided by this packet's size gives packets, times
						// msPerPacket gives buffered milliseconds.
						buffer = available()/pkt.data.length * session.getMsPerPacket();
					} catch (IOException e) { }
					SipLogger.debug("Current Delay : " + buffer + " / " + delay + " / p:" + overTime + " / l:" + curTime);
				}
			}
			
			packetCount++;
			
			// A true result discards the packet entirely, thinning the queue when playback lags.
			if (!checkDelay(pkt.data.length)) {
				addData(pkt);			}
			
		} catch (Exception e) {
			SipLogger.error("handleRTPEvent", e);
		} finally {
			if (System.currentTimeMillis() > bufferTimer) {
				bufferTimer = System.currentTimeMillis() + 10000;
				try {
					SipLogger.debug("Current Buffer : " + available());
				} catch (IOException e) {
				}
			}
			// Runs in finally so the reader is woken even when storing threw, but only once it has
			// announced it is waiting.
			if (waitFlag) {
				notifyGroup();
			}
		}
	}
	
	/**
	 * Counts each queued packet of this size as 20 ms and asks to drop every 40th packet between
	 * 250 and 500 ms and every 20th from 500 ms on, keyed to packetCount. Example: 4000 queued
	 * bytes in 160-byte packets is 25 packets, 500 ms, so a drop happens when packetCount is a
	 * multiple of 20. Any failure, such as a zero size, leaves the estimate at 0, which never
	 * drops.
	 */
	protected boolean checkDelay(int pktSize) {
		int delayV = 0;
		try {
			int dlyPkt = (available()/pktSize);
			delayV = dlyPkt * 20;
		} catch (Exception e) {
		}
		
		// skip some frames if the buffered delay reaches 250ms or more
		if (delayV >= 250 && delayV < 500 && ((packetCount % 40) == 0)) {
			return true;
		} else if (delayV >= 500 && ((packetCount % 20) == 0)) {
			return true;
		}
		
		return false;
	}
	
	protected synchronized void addData(RTPPacket ppb) {
		long seq = ppb.getSequenceNumber();
		// Adds the signed 16-bit distance from the last extended number: last 65535 and new 2
		// gives 65535 + 3 = 65538, slot 65538 mod 2500 = 538. A late packet gets a smaller value
		// and leaves lastExtSeq unchanged.
		if (lastExtSeq >= 0) seq = lastExtSeq + (short)(seq - lastExtSeq);
		if (seq > lastExtSeq) lastExtSeq = seq;
		int idx = (int)Math.floorMod(seq, (long)numPackets); 
		// Stored only into an empty slot and, once playback has started, only if its timestamp is
		// ahead of the current packet's in wrapping 32-bit arithmetic; otherwise dataSize is left
		// unchanged.
		if (packetBuf[idx]==null&&
			(currentSeqNum<0 || (int)(ppb.getTimeStamp()-currentTStamp)>0)) { // Valid
			packetBuf[idx]=ppb;	
			// With no current packet the reader has no position, so this packet becomes where
			// reading resumes.
			if (currentBuf==null) {
				currentBuf = ppb.data;
				currentIdx = idx;
				currentSeqNum = ppb.getSequenceNumber();
				currentTStamp = ppb.getTimeStamp();
				currentPos=0;
			}
			dataSize+=ppb.data.length;
		}		
	}

	public int available() throws IOException {
		return (dataSize-dataPos);
	}

	/**
	 * Reads data and wakes from RTPListener thread.
	 */
	public int read() throws IOException {
		
		// The wait below loops because a wakeup does not guarantee data; it ends only when bytes
		// are queued or the stream is closed.
		int b;		
		//----------------------
		// Read & Block
		while ((dataPos==dataSize||currentBuf==null) && open) {
			waitFlag=true;
			waitGroup(timeout*1000);
			waitFlag=false;
		}				
		if (!open) {
			SipLogger.debug("Stream has been closed!");
			return -1;
		}
		synchronized (this) {
		//---------------------
		// Read data
		b=currentBuf[currentPos]&0xff;
		
		//---------------------
		// Pointers
		currentPos++;
		dataPos++;
		
		//---------------------
		// Next buffer (Packet)
		if (currentPos>=currentBuf.length) {
			
			// Freeing the consumed slot lets addData reuse it for a packet 2500 numbers later.
			packetBuf[currentIdx]=null; // Alten Packet noch entfernen!
			if (dataPos<dataSize) {
				currentIdx = (currentIdx+1)%numPackets;
				int count = 0;
				// Walks forward to the next filled slot, counting each empty one as lost; count
				// caps the search at one full ring.
				while(packetBuf[currentIdx]==null&&count<numPackets){
					++currentIdx;
					++count;
					++lostPacketCount;
					currentIdx=currentIdx%numPackets;					
				}
				if(count>0) SipLogger.debug("Lost Packets : "+count);	
				currentPos=0;
				// A full lap found nothing, so the queued count is dropped to zero and the next
				// stored packet restarts reading.
				if (packetBuf[currentIdx]==null) {
					dataPos=dataSize;
					currentBuf=null;
					return b;
				}	
				currentBuf = packetBuf[currentIdx].data;
				currentSeqNum = packetBuf[currentIdx].getSequenceNumber();
				currentTStamp = packetBuf[currentIdx].getTimeStamp();
			} else {
				// All queued bytes are consumed; clearing currentBuf makes addData set the next
				// packet as current.
				dataPos=dataSize;
				currentBuf=null;
				currentPos=0;
				return b;
			}		
		}
		return (b);	
		}
	}

	/**
	 * Reads <i>len</i> bytes from InputStream
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		
		Objects.requireNonNull(b);
		if (off < 0 || off > b.length || len < 0 ||
			(off + len) > b.length || (off + len) < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}
		int frameLen = read();
		if (frameLen == -1) {
			return -1;
		}
		b[off] = (byte) frameLen;
		// Caps one call at a single frame: the current packet's length, or what remains of a frame
		// split by an earlier shorter call. Example: a 160-byte frame read with len 100 returns
		// 100 and leaves restFrameLen 60; the next call with len 100 returns 60 and resets it to
		// 0.
		frameLen = (restFrameLen == 0) ? (currentBuf != null ? currentBuf.length : len) : restFrameLen;
		len = (frameLen < len) ? frameLen : len;
		restFrameLen = (frameLen >= len) ? (frameLen - len) : restFrameLen;
		int numRead = 1;
		while (numRead < len) {
			int val = 0;
			try {
				if ((val = read()) == -1) {
					break;
				}
				if (b != null) {
					b[off + numRead] = (byte) val;
				}
				numRead++;
			} catch (IOException e) {
				break;
			}
		}
		return numRead;
	}	
	
	/**
	 * A reader blocked in read wakes, sees open false and returns -1.
	 */
	public void close() throws IOException {
		super.close();
		open=false;
		SipLogger.debug("Closing RTPStream!");
		notifyGroup();
	}
	
	@Override
	public void notifyClose() {
		try {
			SipLogger.debug("notifyClose()");
			this.close();
		} catch (IOException e) { /* ignore */ }
	}

	public static void main(String[] args) {

	}
}
