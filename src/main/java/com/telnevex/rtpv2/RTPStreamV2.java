/*
 * Queues RTP packets pushed by an RTPSession and hands them out whole, one per read, in sequence
 * order. handleRTPEvent drops packets that are not ahead of the current sequence number, logs
 * timing, may drop more when the queue grows, and places the rest in a ring by their distance from
 * the current packet. read waits at most one timeout round when nothing is queued and then calls
 * getNextPacket, which frees the current slot and moves on to the next filled one, counting
 * skipped slots as lost. dataSize and dataPos count stored and consumed payload bytes, and close
 * clears open and wakes a waiting reader.
 */
package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.LOG;
import com.telnevex.util.PrivateNotifier;

import java.io.IOException;

/**
 * Receives RTP audio packets and hands them out in sequence order.
 */

public class RTPStreamV2 extends PrivateNotifier implements RTPListener {

    private boolean open = true;
    /**
     * Length of one wait in read; it is multiplied by 1000 before being passed to waitGroup, and
     * setTimeout uses the same unit.
     */
    private long timeout = 60; // 1minutes

    private long reportTimer = 0;
    private long bufferTimer = 0;
    private long delay = 0;
    private long packetCount = 0;
    protected int lostPacketCount = 0;

    // Buf for RTPPackets... you can make this smaller
    // or bigger by changin this value.
    protected RTPPacket packetBuf[] = null;
    protected int numPackets = 2500;

    // Synchronization stuff
    protected int dataSize = 0;
    protected int dataPos = 0;
    protected boolean waitFlag = false;

    protected long currentSeqNum = -1;
    protected long currentTStamp = 0;
    /**
     * -1 means no current packet; addData then places the next packet by its own sequence number
     * and makes it current.
     */
    protected int currentIdx = -1;

    protected long localTimeStamp = 0;
    protected long firstPktTimeStamp = 0;
    protected long lastPktTimeStamp = 0;

    private RTPSession session;

    /**
     * Starts RTPStreamer for receiving incoming RTP audio
     *
     * @param rtpSession
     */
    public RTPStreamV2(RTPSession rtpSession) {
        super();
        session = rtpSession;
        open = true;
        packetBuf = new RTPPacket[numPackets];
        session.setRTPListener(this);
    }

    @Override
    public void handleRTPEvent(RTPPacket pkt) {

        if (pkt == null) {
            return;
        }

        // Distance from the current packet in 16-bit wrapping arithmetic: 0 is the same packet and
        // 0x8000 or more lies behind it. Example: current 65530 and new 3 gives 9, accepted; new
        // 65520 gives 65526, dropped.
        long seqDiff = (pkt.getSequenceNumber() - currentSeqNum) & 0xFFFF;
        if (currentSeqNum >= 0 && (seqDiff == 0 || seqDiff >= 0x8000)) {
            // Old packet
            return;
        }

        try {

            if (firstPktTimeStamp == 0) {
                firstPktTimeStamp = pkt.getTimeStamp();
                lastPktTimeStamp = pkt.getTimeStamp();
                localTimeStamp = System.currentTimeMillis();
            } else if (pkt.getTimeStamp() > lastPktTimeStamp) {

                // Both times are in timestamp units, with elapsed wall time rounded to whole
                // packets. Example: 20 ms and 160 samples per packet, 2000 ms elapsed gives
                // curTime 16000; overTime 15360 gives delay (640/160)*20 = 80 ms.
                long overTime = pkt.getTimeStamp() - firstPktTimeStamp; // Playback time
                long curTime = (System.currentTimeMillis() - localTimeStamp) / session.getMsPerPacket() * session
                        .getSamplesPerPacket(); // Current time

                delay = ((curTime - overTime) / session.getSamplesPerPacket()) * session.getMsPerPacket();
                lastPktTimeStamp = pkt.getTimeStamp();

                if (System.currentTimeMillis() > reportTimer) {
                    reportTimer = System.currentTimeMillis() + 10000;
                    // A zero-length payload would divide by zero, so it reports 0 instead.
                    int buffer = pkt.data.length == 0 ? 0 : available() / pkt.data.length * session.getMsPerPacket();
                    SipLogger.debug("Current Delay : " + buffer + " / " + delay + " / p:" + overTime + " / l:" +
                                            curTime);
                }
            }

            packetCount++;

            // A true result discards the packet to shrink the queue.
            if (!checkDelay(pkt.data.length)) {
                addData(pkt);
            }

        } catch (Exception e) {
            SipLogger.error("handleRTPEvent", e);
        } finally {
            if (System.currentTimeMillis() > bufferTimer) {
                bufferTimer = System.currentTimeMillis() + 10000;
                SipLogger.debug("Current Buffer : " + available());
            }
            // Wakes the reader only when it is waiting and something is queued for it to take.
            if (dataPos != dataSize && waitFlag) // Wake up the waiting reader
            {
                notifyGroup();
            }
        }
    }

    /**
     * Counts each queued packet of this size as 20 ms and asks to drop every 30th packet from 100
     * ms, every 20th from 250 ms and every 15th from 500 ms, keyed to packetCount. Example: 3200
     * queued bytes in 160-byte packets is 20 packets, 400 ms, so a drop happens when packetCount
     * is a multiple of 20. A zero size counts as 0 ms and never drops.
     */
    protected boolean checkDelay(int pktSize) {
        int buffer = 0;
        if (pktSize != 0) {
            int dlyPkt = (available() / pktSize);
            buffer = dlyPkt * 20;
        }

        // skip some frames if the buffered delay reaches 100ms or more
        if (buffer >= 100 && buffer < 250 && ((packetCount % 30) == 0)) {
            return true;
        } else if (buffer >= 250 && buffer < 500 && ((packetCount % 20) == 0)) {
            return true;
        } else if (buffer >= 500 && ((packetCount % 15) == 0)) {
            return true;
        }

        return false;
    }

    protected synchronized void addData(RTPPacket ppb) {
        boolean added = false;
        // The first packet goes to its sequence number mod ring size; later ones are offset from
        // currentIdx by their 16-bit distance from currentSeqNum. Example: currentIdx 10,
        // currentSeqNum 65534 and new 1 gives distance 3, slot 13; a distance of 2500 or more
        // wraps around the ring.
        int idx = currentIdx == -1 ? (int) (ppb.getSequenceNumber() % numPackets)
                : (int) ((currentIdx + ((ppb.getSequenceNumber() - currentSeqNum) & 0xFFFF)) % numPackets);
        // Kept only for the log line, as the current timestamp before this insert.
        long max = currentTStamp;

        // Accepted only into an empty slot and, with a current packet, only if its timestamp is
        // later in signed 32-bit arithmetic, so wrapped timestamps still count as later.
        if (packetBuf[idx] == null &&
            (currentSeqNum < 0 || (int) (ppb.getTimeStamp() - currentTStamp) > 0)) { // Valid
            packetBuf[idx] = ppb;
            if (currentIdx == -1) {
                currentIdx = idx;
                currentSeqNum = ppb.getSequenceNumber();
                currentTStamp = ppb.getTimeStamp();
            }
            // getNextPacket advances dataPos by the same getDataLength, so the two counters stay
            // matched.
            dataSize += ppb.getDataLength();

            added = true;
        } else {
            // Drop the already playbacked packets
        }

        LOG.d("AudioPlay",
              "Added (" + ppb.getSequenceNumber() + " ): " + added + " " + ppb.getTimeStamp() + " <> " + max);

    }

    public int available() {
        return (dataSize - dataPos);
    }

    /**
     * Reads data and wakes from RTPListener thread.
     */
    public RTPPacket read() throws StreamClosedException {
        //---------------------
        // Read & Block
        if (!open) {
            SipLogger.debug("Stream has been closed!");
            throw new StreamClosedException();
        }

        // Waits once rather than looping: after a timeout or an early wake, getNextPacket may
        // return null, so callers must handle null.
        if (dataPos == dataSize || currentIdx == -1) {

            // Wait for netx packet
            LOG.d("AudioPlay", "wait(), available:" + available());

            waitFlag = true;
            waitGroup(timeout * 1000);
            waitFlag = false;

            LOG.d("AudioPlay", "wait done, available " + available());
            LOG.d("AudioPlay", "--");
        }

        return getNextPacket();
    }

    /**
     * Synchronized on the same lock as addData, so the ring, currentIdx and the counters change
     * together.
     */
    protected synchronized RTPPacket getNextPacket() throws StreamClosedException {
        // Nothing queued returns null before the open check, so a stream closed while empty yields
        // null here instead of throwing.
        if (dataPos == dataSize || currentIdx == -1) // Nothing to return
        {
            return null;
        }

        //---------------------
        // Read data

        if (!open) {
            SipLogger.debug("Stream has been closed!");
            throw new StreamClosedException();
        }

        RTPPacket packet = packetBuf[currentIdx];
        // Clearing the slot makes it free for addData again.
        packetBuf[currentIdx] = null; // Forget
        //---------------------
        // Pointers
        dataPos += packet.getDataLength();
        //---------------------
        // Advance to the next buffered packet, skipping gaps
        if (dataPos < dataSize) {
            currentIdx = (currentIdx + 1) % numPackets; // Next buffer
            int count = 0;

            // Skips empty slots as lost packets, at most one full lap of the ring.
            while (packetBuf[currentIdx] == null && count < numPackets) {
                ++currentIdx;
                ++count;
                ++lostPacketCount;
                currentIdx = currentIdx % numPackets;
            }

            if (count > 0) { SipLogger.debug("Lost Packets : " + count); }

            // A full lap found nothing: the queue is emptied and the next stored packet restarts
            // placement.
            if (packetBuf[currentIdx] == null) {
                currentIdx = -1; // Play silence
                dataPos = dataSize;
                return packet;
            }

            // handleRTPEvent and addData measure newly arriving packets against this next packet's
            // sequence number and timestamp.
            currentSeqNum = packetBuf[currentIdx].getSequenceNumber();
            currentTStamp = packetBuf[currentIdx].getTimeStamp();
        } else {
            currentIdx = -1; // Play silence
            dataPos = dataSize;
        }
        return (packet);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Does not wait for the reader; any read after this throws StreamClosedException.
     */
    public void close() {
        open = false;
        SipLogger.debug("Closing RTPStream!");
        notifyGroup();
    }

    @Override
    public void notifyClose() {
        SipLogger.debug("notifyClose()");
        this.close();
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * A waiting reader keeps its old timeout; the new value applies from the next wait.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing RTPStreamV2; read and
     * getNextPacket throw it once open is false.
     */
    public class StreamClosedException extends IOException {

    }
}
