/*
 * Buffers incoming RTP packets in a ring indexed by sequence number and exposes their payloads as
 * a blocking byte stream. It registers itself as a listener on the session, and each packet passed
 * to handleRTPEvent updates delay tracking, may be dropped when the backlog is large, and is
 * otherwise stored by addData before readers are woken. read consumes bytes from the current
 * packet, frees its slot when done, and skips empty slots, counting the sequence gap as lost.
 * dataSize and dataPos are running byte totals whose difference is the unread backlog. close
 * clears open and wakes a blocked reader so read returns -1.
 */
package com.telnevex.RTP;

import com.telnevex.RTP.Packets.RTPActionListener;
import com.telnevex.RTP.Packets.RTPPacket;
import com.telnevex.logger.SipLogger;
import com.telnevex.util.NotifyInputStream;

import java.io.IOException;

public class RTPSourceStreamV2 extends NotifyInputStream implements RTPActionListener {
	private boolean open = true;
	/**
	 * Multiplied by 1000 before being passed to waitGroup in read.
	 */
	private long timeout = 900;
	private long reportTimer = 0;
	private long bufferTimer = 0;
	private long delay = 0;
	private long packetCount = 0;
	protected int lostPacketCount = 0;
	/**
	 * Bytes still owed from the current frame, carried between calls to read(byte[], int, int).
	 */
	private int restFrameLen = 0;

	protected RTPPacket packetBuf[] = null;
	/**
	 * Ring size; sequence numbers 2500 apart map to the same slot.
	 */
	protected int numPackets = 2500;
	protected int dataSize = 0;
	protected int dataPos = 0;

	/**
	 * Stays -1 until the first packet is stored.
	 */
	protected long currentSeqNum = -1;
	protected long currentTStamp = 0;

	protected int currentIdx = 0;
	protected byte currentBuf[] = null;
	protected int currentPos = 0;

	protected long localTimeStamp = 0;
	protected long firstPktTimeStamp = 0;
	protected long lastPktTimeStamp = 0;
	private Session session;

	public RTPSourceStreamV2(Session session) throws IOException {
		super();
		this.session = session;
		this.open = true;
		packetBuf = new RTPPacket[numPackets];
		session.addRTPActionListener(this);
	}

	// keep track of delay between the RTP timestamp of the first packet that
	// arrives and the local timestamp of the same packet.
	// then compute the delay at future packet arrivals
	// if the delay increases then pending packets accumulate in the buffers
	// and their memory is not freed
	public void handleRTPEvent(RTPPacket pack) {
		if (pack == null)
			return;
		try {
			// Compute current delay.
			if (firstPktTimeStamp == 0) {
				firstPktTimeStamp = pack.TimeStamp;
				lastPktTimeStamp = pack.TimeStamp;
				localTimeStamp = System.currentTimeMillis();
			} else {
				if (pack.TimeStamp > lastPktTimeStamp) {
					long packetDelay = pack.TimeStamp - firstPktTimeStamp;
					long localDelay = System.currentTimeMillis() - localTimeStamp;
					// Local elapsed time minus RTP timestamp elapsed; it grows when packets arrive
					// later than their timestamp spacing.
					delay = localDelay - packetDelay;
					lastPktTimeStamp = pack.TimeStamp;
					if (System.currentTimeMillis() > reportTimer) {
						reportTimer = System.currentTimeMillis() + 10000;
						int buffer = 0;
						try {
							// Backlog in packets times 20, e.g. 1600 unread bytes of 160-byte
							// packets gives 10 * 20 = 200.
							buffer = (available() / pack.data.length) * 20;
						} catch (IOException e) {
						}
						SipLogger.debug(
								"Current Delay : " + buffer + " / " + delay + " / p:" + packetDelay + " / l:" + localDelay);
					}
				}
			}
			packetCount++;

			// Check the buffered amount; while it is too large,
			// periodically discard incoming packets.
			if (!checkDelay(pack.data.length)) {
				addData(pack);
			}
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
			// Wake readers only when unread bytes exist.
			if (dataPos != dataSize) {
				notifyGroup();
			}
		}

	}

	/**
	 * Returns true when the packet should be dropped. With 160-byte packets, 1600 unread bytes
	 * gives 200, so every tenth packet is dropped; 4000 bytes gives 500, so every fifth.
	 */
	protected boolean checkDelay(int len) {
		int buffer = 0;
		try {
			buffer = (available() / len) * 20;
		} catch (IOException e) {
		}
		if (buffer > 50 && buffer < 500) {
			if (packetCount % 10 == 0)
				return true;
		} else if (buffer >= 500) {
			if (packetCount % 5 == 0)
				return true;
		}
		return false;
	}

	protected synchronized void addData(RTPPacket pack) {
		// The cast applies before the modulo, so sequence 2501 lands in slot 1.
		int pos = (int) pack.SequenceNumber % numPackets;

		// Rejects a packet whose slot is still occupied or whose timestamp is not newer than the
		// packet being read.
		if (packetBuf[pos] == null && pack.TimeStamp > currentTStamp) {
			packetBuf[pos] = pack;
			dataSize += pack.data.length;
			// No current packet means the reader is idle, so this packet becomes the read
			// position.
			if (currentBuf == null) {
				currentBuf = pack.data;
				currentIdx = pos;
				currentSeqNum = pack.SequenceNumber;
				currentTStamp = pack.TimeStamp;
				currentPos = 0;
			}
		}
	}

	public int available() throws IOException {
		return (dataSize - dataPos);
	}

	/**
	 * Blocks until unread bytes exist or the stream is closed.
	 */
	public int read() throws IOException {
		do {
			if (dataPos == dataSize) {
				waitGroup(timeout * 1000);
			}
		} while (dataPos == dataSize && open);
		// Closing wins even if unread bytes remain.
		if (!open) {
			SipLogger.debug("Stream has been closed!");
			return -1;
		} else {
			synchronized (this) {
			// Masked to 0..255 so -1 only signals end of stream.
			int day = currentBuf[currentPos] & 0xFF;
			currentPos++;
			dataPos++;

			if (currentPos >= currentBuf.length) {
				// Frees the slot so a later packet mapping there can be accepted.
				packetBuf[currentIdx] = null;
				if (dataPos < dataSize) {
					currentIdx++;
					currentIdx %= numPackets;

					// skip empty slots (lost packets)
					int cnt = 0;
					// Lost packets are counted from the sequence number gap; cnt ends the scan
					// after one full lap if every slot is empty.
					while (packetBuf[currentIdx] == null && cnt < numPackets) {
						currentIdx++;
						cnt++;
						currentIdx %= numPackets;
					}
					if (packetBuf[currentIdx] != null) {
						// Gap is taken modulo 16 bits: sequence 10 then 13 gives 2 lost, and 65535
						// then 0 gives 0.
						cnt = (int) ((packetBuf[currentIdx].SequenceNumber - currentSeqNum - 1) & 0xFFFF);
						lostPacketCount += cnt;
					}
					if (cnt > 0) {
						SipLogger.debug("Lost Packets : " + cnt);
					}
					currentPos = 0;

					if (packetBuf[currentIdx] == null) {
						currentBuf = null;
					} else {
						currentBuf = packetBuf[currentIdx].data;
						currentSeqNum = packetBuf[currentIdx].SequenceNumber;
						currentTStamp = packetBuf[currentIdx].TimeStamp;
					}
				} else {
					currentBuf = null;
					currentPos = 0;
				}
			}

			return day;
			}
		}
	}

	/**
	 * Returns at most the rest of the current frame. For a 160-byte frame and len 100, it returns
	 * 100 and keeps 60 in restFrameLen; the next call returns those 60.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}
		int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte) c;

		int i = 1;
		int restLen = restFrameLen;
		if (restLen == 0) {
			restLen = (currentBuf != null) ? currentBuf.length : len;
		}
		len = Math.min(len, restLen);
		if (restLen >= len) {
			restFrameLen = restLen - len;
		}
		try {
			for (; i < len; i++) {
				c = read();
				if (c == -1) {
					break;
				}
				if (b != null) {
					b[off + i] = (byte) c;
				}
			}
		} catch (IOException ee) {
		}
		return i;
	}

	public void close() throws java.io.IOException {
		super.close();
		open = false;
		SipLogger.debug("Closing RTPSourceStream!");
		// Wakes a reader blocked in waitGroup so its loop sees open is false.
		notifyGroup();
	}

	public void notifyClose() {
		try {
			SipLogger.debug("notifyClose()");
			close();
		} catch (IOException e) {
		}
	}

	public static void main(String args[]) {
	}

}
