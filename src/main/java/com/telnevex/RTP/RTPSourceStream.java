/*
 * Turns RTP packets delivered by a Session into a blocking byte stream. handleRTPEvent runs once
 * per packet: it tracks how far local time runs ahead of packet time, puts packets in
 * sequence-number order with a small reorder buffer, skips some packets when too much is buffered,
 * and appends payloads to a circular byte array through addData. read blocks until the write index
 * moves past the read index. read(byte[],int,int) hands out at most one packet's payload per call,
 * using the lengths queued in packetList. close clears open and wakes blocked readers so that they
 * return -1.
 */
package com.telnevex.RTP;

import com.telnevex.RTP.Packets.RTPActionListener;
import com.telnevex.RTP.Packets.RTPPacket;
import com.telnevex.logger.SipLogger;
import com.telnevex.util.NotifyInputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Objects;
import java.util.TreeMap;

public class RTPSourceStream extends NotifyInputStream implements RTPActionListener {

    /**
     * Circular buffer; dataSize is the write index and dataPos the read index, so equal indexes
     * mean the buffer is empty.
     */
    protected byte[] data = null;
    protected int dataSize = 0;
    private int dataPos = 0;
    /**
     * Next expected sequence number, -1 until the first packet arrives.
     */
    private long seqNum = -1;

    private TreeMap<Long, RTPPacket> reorderBuf = null;
    /**
     * Deadline in epoch millis for holding out-of-order packets, -1 when no reordering is under
     * way.
     */
    private long reorderTimer = -1;

    private boolean open = true;
    /**
     * Multiplied by 1000 in read to give the wait time in milliseconds.
     */
    private long timeout = 900l; // in seconds
    private long localTimeStamp = 0;
    private long firstPktTimeStamp = 0;
    private long lastPktTimeStamp = 0;
    /**
     * reportTimer and bufferTimer are deadlines that limit each debug log to once every 10
     * seconds.
     */
    private long reportTimer = 0;
    private long bufferTimer = 0;
    private long delay = 0;
    private long packetCount = 0;

    /**
     * Bytes of the current packet that read(byte[],int,int) has not yet returned.
     */
    private int restFrameLen = 0;

    /**
     * Payload length of each stored packet, in order, shared between the packet thread and readers
     * under its own lock.
     */
    private LinkedList<Integer> packetList = new LinkedList<>();

    private Session session;

    public RTPSourceStream(Session s) throws IOException {
        session = s;
        open = true;
        session.addRTPActionListener(this);

        data = new byte[200000];
        dataSize = 0;

        reorderBuf = new TreeMap<Long, RTPPacket>();
    }

    @Override
    public void handleRTPEvent(RTPPacket rtpPacket) {
        if(rtpPacket == null) {
            return;
        }
        try {

            // Calculate delay
            if(firstPktTimeStamp == 0) {
                // A first timestamp of 0 marks "not yet set", so the first packet fixes both the
                // packet and local reference points.
                firstPktTimeStamp = rtpPacket.TimeStamp;
                lastPktTimeStamp = rtpPacket.TimeStamp;
                localTimeStamp = System.currentTimeMillis();
            } else if(rtpPacket.TimeStamp > lastPktTimeStamp) {
                long pt = rtpPacket.TimeStamp - firstPktTimeStamp;
                long lt = System.currentTimeMillis() - localTimeStamp;
                // Positive when local elapsed millis outrun elapsed packet time, for example lt
                // 1200 and pt 1000 give delay 200.
                delay = lt - pt;
                lastPktTimeStamp = rtpPacket.TimeStamp;
                if(System.currentTimeMillis() > reportTimer) {
                    reportTimer = System.currentTimeMillis() + 10000l;
                    int len = 0;
                    // Buffered packets times 20, for example 1600 bytes of 160-byte payloads give
                    // 200.
                    try { len = available() / rtpPacket.data.length * 20; } catch(IOException io) {}
                    SipLogger.debug("Current Delay : " + len + " / " + delay + " / p:" + pt + " / l:" + lt);
                }
            }

            // init sequenceNum
            if(seqNum == -1) {
                seqNum = rtpPacket.SequenceNumber;
            }

            // Near the 16-bit wrap point the expected number is resynced to the packet, so wrapped
            // numbers are not seen as old.
            if(rtpPacket.SequenceNumber < 50 || rtpPacket.SequenceNumber > 65435) {
                seqNum = rtpPacket.SequenceNumber;
            }

            // reordering
            if(seqNum != rtpPacket.SequenceNumber) {

                // check order
                if(rtpPacket.SequenceNumber < seqNum) {
                    // old packet
                    if(session.getAverageDropTime() > 500) {
                        session.addDropedPacket();
                    }
                    // Old packets are never stored; they count as drops only when the session's
                    // average drop time exceeds 500.
                    return;
                } else {

                    long diff = rtpPacket.SequenceNumber - seqNum;

                    // start reorderTimer
                    if(reorderTimer == -1 && diff > 2 && delay < 1000) {
                        SipLogger.debug("Got out of order packet : " + seqNum + " / " + rtpPacket.SequenceNumber);
                        // A gap of more than two numbers, with delay under 1000, opens a 100 ms
                        // window for missing packets to arrive.
                        reorderTimer = System.currentTimeMillis() + 100;
                    }

                    // reorderBuf, 3 packet = 60ms
                    if(reorderTimer > System.currentTimeMillis() && reorderBuf.size() < 3) {
                        reorderBuf.put(new Long(rtpPacket.SequenceNumber), rtpPacket);
                        return;
                    }

                    // A packet ahead of the expected number counts as a drop only when it is not
                    // held in the reorder buffer.
                    session.addDropedPacket();
                }
            }

            // reorder Buffer handling
            if(reorderBuf.size() > 0) {
                // The TreeMap keeps keys sorted, so the buffered packets and the current one are
                // flushed in ascending sequence order, and seqNum ends one past the highest.
                reorderBuf.put(new Long(rtpPacket.SequenceNumber), rtpPacket);
                for(RTPPacket r:reorderBuf.values()) {
                    packetCount++;
                    if(!checkDelay(r.data.length)) {
                        addData(r.data);
                    }
                    seqNum = r.SequenceNumber + 1;
                    seqNum = seqNum % 65536;
                }

                reorderBuf.clear();
                reorderTimer = -1;
            } else {
                packetCount++;
                if(!checkDelay(rtpPacket.data.length)) {
                    addData(rtpPacket.data);
                }

                seqNum = rtpPacket.SequenceNumber + 1;
                seqNum = seqNum % 65536;
            }

        } catch (Exception ex) {
            SipLogger.error("handleRTPEvent", ex);
        } finally {
            if(System.currentTimeMillis() > bufferTimer) {
                bufferTimer = System.currentTimeMillis() + 10000l;
                try { SipLogger.debug("Current Buffer : " + available()); } catch(IOException io) {}
            }
            // Wakes readers blocked in read whenever unread bytes exist.
            if(dataPos != dataSize) notifyGroup();
        }
    }


    /**
     * Returns true when this packet should be skipped to shrink the backlog. With p as buffered
     * time, between 50 and 500 every tenth packet is skipped and from 500 up every fifth, by
     * packetCount.
     */
    protected boolean checkDelay(int countBytes) {
        int p = 0;
        try { p = available() / countBytes * 20; } catch(IOException io) {}

        if(p > 50 && p < 500 && (packetCount % 10 == 0)) {
            return true;
        }
        if(p >= 500 && (packetCount % 5 == 0)) {
            return true;
        }
        return false;
    }

    protected void addData(byte[] b) {
        // When the payload would pass the array end it is split. With length 200000, dataSize
        // 199900 and 160 bytes, d is 100, 60 bytes go to the start and dataSize becomes 60; the
        // write is refused if 60 reaches dataPos.
        if(dataSize + b.length > data.length) {

            SipLogger.debug("Handle Ring Buffer!");
            // copy data from end of buffer to begin of buffer
            if((dataSize + b.length) % data.length >= dataPos) {
                // mem section would be overwritten
                SipLogger.debug("Buffer Overflow, discard packet!");
                return;
            }

            int d = data.length - dataSize;
            if(d > 0) {
                System.arraycopy(b, 0, data, dataSize, d);
                System.arraycopy(b, d, data, 0, b.length - d);
            } else {
                // d is 0 when an earlier write filled the array exactly, leaving dataSize equal to
                // data.length.
                System.arraycopy(b, 0, data, 0, b.length);
            }
            dataSize = dataSize + b.length;
            dataSize = dataSize % data.length;

        } else {
            // Refuses a write that would reach or pass unread bytes sitting ahead of the write
            // index.
            if(dataSize < dataPos && dataSize + b.length >= dataPos) {
                // mem section would be overwritten
                SipLogger.debug("Buffer Overflow, discard packet!");
                return;
            }
            System.arraycopy(b, 0, data, dataSize, b.length);
            dataSize = dataSize + b.length;
        }

        synchronized(packetList) {
            // Recorded only after a successful copy, so the queued lengths match the stored bytes.
            packetList.addLast(new Integer(b.length));
        }
    }

    @Override
    public int available() throws IOException {
        if(dataSize >= dataPos) {
            return dataSize - dataPos;
        } else {
            // The write index has wrapped, for example length 200000, dataPos 199000 and dataSize
            // 500 give 1500.
            return data.length - dataPos + dataSize;
        }
    }

    @Override
    public int read() throws IOException {

        do {
            // Loops until data arrives or close clears open; once open is false the call returns
            // -1 even if bytes remain.
            if(dataPos == dataSize) waitGroup(timeout*1000);
        } while(dataPos == dataSize && open);

        if(!open) {
            SipLogger.debug("Stream has been closed!");
            return -1;
        }

        // dataPos can equal data.length after the last byte of the array, so it wraps before use.
        dataPos = dataPos % data.length;
        int b = data[dataPos] & 0xff;
        dataPos++;

        return b;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        Objects.requireNonNull(b);

        if (off < 0 || off > b.length || len < 0 ||
                (off + len) > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // blocking until data avaiable
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte)c;

        // restFrameLen handling
        int rfl = restFrameLen;
        synchronized(packetList) {
            // Takes the next packet length once the current one is used up. Before any length is
            // queued, the requested len is used.
            if(rfl == 0) {
                if(packetList.isEmpty() == false) {
                    rfl = packetList.removeFirst().intValue();
                } else {
                    // first run..
                    rfl = len;
                }
            }
        }
        if(rfl < len) {
            len = rfl;
        }
        if(rfl >= len) {
            // For a 160-byte packet and len 100 this leaves 60, so the next call is capped at 60
            // bytes.
            restFrameLen = rfl - len;
        }

        int videoFrameLen = len;
        int i = 1;
        try {
            for (; i < videoFrameLen ; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (b != null) {
                    b[off + i] = (byte)c;
                }
            }
        } catch (IOException ee) {
        }
        // Includes the first byte read above, so the count is at least 1.
        return i;
    }

    @Override
    public void close() throws IOException {
        super.close();
        open = false;

        SipLogger.debug("Closing RTPSourceStream!");
        // Releases any reader blocked in waitGroup so it sees open false.
        notifyGroup();
    }

    @Override
    public void notifyClose() {
        try {
            SipLogger.debug("notifyClose()");
            // The listener callback closes the stream and drops any IOException from close.
            close();
        } catch(IOException io) {}
    }
}
