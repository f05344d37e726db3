/*
 * Reassembles VP8 video frames from incoming RTP packets and hands finished frames to a consumer
 * that blocks until enough are buffered. Each packet lands in a 256-slot ring (inqueue) at its
 * picture id modulo 256. Gaps in part numbers or timestamps trigger handleRetransmit, which sends
 * a list of missing (slot, part) pairs through the session. A completed frame moves under __LOCK__
 * into the matching slot of outqueue. readFrame waits on the same lock and returns frames in slot
 * order. The framesWritten and framesRead counters are shared by the receiving side and the
 * reading side, and notifyClose wakes the reader so it returns null.
 */
package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.belmevia.lib.video.VP8Frame;

import java.util.concurrent.ConcurrentHashMap;

public class RTPVideoStreamVP8 implements RTPListener {
    /**
     * Stays true until a frame completes on a packet flagged as a keyframe; until then
     * currentFrame stays -1, so readFrame keeps waiting.
     */
    protected boolean                                  firstPacket             = true;
    /**
     * Slot in outqueue that readFrame returns next, or -1 when the reader must wait for
     * handleRTPEvent to pick a start slot.
     */
    protected int                                      currentFrame            = -1;
    protected int                                      framesRead              = 0;
    protected int                                      lastFrameRead           = -1;
    protected int                                      framesWritten           = 0;
    protected int                                      lostPacketCount         = 0;
    protected int                                      lastLostPacketCount     = 0;
    protected int                                      packetCount             = 0;
    /**
     * Slot of the completed frame with the newest timestamp; handleRetransmit starts scanning one
     * slot after it.
     */
    protected int                                      lastFrameTransferred    = -1;
    /**
     * Slot of the very first packet received, used as the scan start before any frame has
     * completed.
     */
    protected int                                      firstPicId              = -1;
    protected int                                      lastPicId               = -1;
    /**
     * Highest part number seen for the frame at tstampLastPacket; isOutOfOrderPacket uses it to
     * spot skipped parts.
     */
    protected int                                      lastFramePart           = -1;
    protected int                                      framesStarted           = 0;
    /**
     * Timestamp of the last frame returned by readFrame; packets older than this are dropped on
     * arrival.
     */
    protected long                                     lastTimestamp           = 0;
    protected long                                     lastTimestampTransferred = -1;
    protected boolean                                  hasFrame                = false;
    protected boolean                                  reading                 = false;
    /**
     * Set only while readFrame is blocked in wait, so handleRTPEvent calls notify only when a
     * reader is actually waiting.
     */
    protected boolean                                  waiting                 = false;
    protected boolean                                  open                    = true;
    protected boolean                                  retransmitRequested     = false;
    /**
     * readFrame waits until strictly more than this many frames are ready, so the default of 2
     * keeps at least 3 frames buffered.
     */
    protected int                                      lowWaterMark            = 2;
    protected int                                      highWaterMark           = 10;
    /**
     * Monitor shared by the receiving path and readFrame for the counters, outqueue hand-over and
     * wait/notify.
     */
    protected final String                             __LOCK__                = "__LOCK__";
    protected int                                      fpsRead                 = 0;
    protected int                                      lastResolutionIndicator = 0;
    protected long                                     startRead               = 0;
    protected long                                     startReceive            = 0;
    protected long                                     receivedBytes           = 0;
    protected long                                     lastResolutionIndicatorTStamp = 0;
    protected long                                     ssrc;
    protected long                                     tstampLastPacket        = 0;
    /**
     * Reusable request buffer: a two-byte header followed by (slot, part) byte pairs. Its 4000
     * bytes cap one request at 1999 pairs.
     */
    protected byte[]                                   retransmitList          = new byte[4000];
    protected boolean                                  clear                   = false;
    /**
     * Ring size for both queues; picture ids are reduced modulo this, so a slot is overwritten
     * when ids wrap 256 apart.
     */
    protected final int                                MAX_BUFFER              = 256;
    /**
     * Slots whose whole frame has already been requested once; any later packet for the slot
     * removes its entry.
     */
    protected ConcurrentHashMap<Integer, Boolean>      missingPackets          = new ConcurrentHashMap<Integer, Boolean>();

    protected RTPSession session;

    /**
     * inqueue holds frames still being assembled, and outqueue holds completed frames waiting for
     * readFrame, at the same slot index.
     */
    protected VP8Frame[] inqueue, outqueue;

    public RTPVideoStreamVP8(RTPSession session) {
        this.session = session;

        inqueue  = new VP8Frame[MAX_BUFFER];
        outqueue = new VP8Frame[MAX_BUFFER];
        for (int i = 0; i < MAX_BUFFER; i++) {
            inqueue[i] = null;
            outqueue[i] = null;
        }
    }

    /**
     * Receive rate in bytes per second since the previous call, which also restarts the interval;
     * for example, 50000 bytes over 2000 ms gives 25000.
     */
    public int getVDRRecv() {
        int ret = (int)((double)receivedBytes/((System.currentTimeMillis() - startReceive)/(double)1000));
        receivedBytes = 0;
        startReceive = System.currentTimeMillis();
        return ret;
    }

    /**
     * Walks the ring from the slot after the newest completed frame up to the frame stamped
     * endTStamp and collects the parts still missing. Each part is requested only once, because it
     * is marked with retransmitPart. A request is sent only when at least one pair was added
     * beyond the two header bytes.
     */
    protected void handleRetransmit(long startTStamp, long endTStamp) {
        long ts = 0;

        if(lastFrameTransferred == -1 && firstPicId == -1) {
            return;
        }
        int index = 0;
        // retransmit request header, followed by (pictureId, part) pairs
        retransmitList[index++] = 0x10;
        retransmitList[index++] = 0x19;

        // The scan starts at firstPicId until some frame has completed; after that it starts one
        // slot past lastFrameTransferred, wrapping at 256.
        int idx  = (lastFrameTransferred != -1) ? ((lastFrameTransferred + 1) % MAX_BUFFER) : firstPicId;

        VP8Frame frame = inqueue[idx];

        // Empty slots are always stepped over; the scan otherwise stops at the first frame whose
        // timestamp is past endTStamp.
        while(frame == null || (frame != null && (ts = frame.getTimestamp()) <= endTStamp)) {
            if(frame == null) {
                SipLogger.debug("Missing packet : " + idx);
                //request all parts of a missing frame only once
                if(missingPackets.get(idx) == null) {
                    // A whole missing frame costs 40 bytes (parts 0 to 19), so it is added only if
                    // they still fit; either way the slot is marked as requested.
                    if(index < (retransmitList.length - 40)) {
                        for(int j = 0; j < 20; j++) {
                            retransmitList[index++] = (byte)(idx&0xFF);
                            retransmitList[index++] = (byte)j;
                        }
                    }
                    missingPackets.put(idx, true);
                }
                idx++;
                idx %= MAX_BUFFER;
                frame = inqueue[idx];
                continue;
            }

            boolean perfectFrame = false;

            // Frames older than the last packet seen before the gap were not affected by it and
            // are skipped.
            if(ts < startTStamp) {
                idx++;
                idx %= MAX_BUFFER;
                frame = inqueue[idx];
                continue;
            }
            else if((perfectFrame = frame.frameCompleted()) && ts == endTStamp) {
                break;
            }
            else if(perfectFrame) {
                idx++;
                idx %= MAX_BUFFER;
                frame = inqueue[idx];
                continue;
            }
            else if(ts < endTStamp) {
                for(int j = 0; j < frame.getFrameParts(); j++) {
                    if(!frame.hasFramePart(j) && !frame.isRetransmitPart(j) && index <= (retransmitList.length - 2)) {
                        SipLogger.debug("Need Retransmit : " + idx + "/" + j + " / " + frame.getTimestamp() + "/" + endTStamp + " 0");
                        retransmitList[index++] = (byte)(idx&0xFF);
                        retransmitList[index++] = (byte)j;
                        frame.retransmitPart(j);
                    }
                }
                frame.setRetryCount(frame.getRetryCount() + 1);
                frame.setArrivalTime(System.currentTimeMillis());
            }
            // Only the frame carrying endTStamp falls through to the final check below.
            if(ts != endTStamp) {
                idx++;
                idx %= MAX_BUFFER;
                frame = inqueue[idx];
                continue;
            }
            // For the frame of the current packet, only parts below lastFramePart() are requested,
            // since later parts may simply not have arrived yet.
            int max = frame.lastFramePart();
            for(int j = 0; j < max; j++) {
                if(!frame.hasFramePart(j) && !frame.isRetransmitPart(j) && index <= (retransmitList.length - 2)) {
                    SipLogger.debug("Need Retransmit : " + idx + "/" + j + " / " + frame.getTimestamp() + "/" + endTStamp + " 0");
                    retransmitList[index++] = (byte)(idx&0xFF);
                    retransmitList[index++] = (byte)j;
                    frame.retransmitPart(j);
                }
            }
            frame.setRetryCount(frame.getRetryCount() + 1);
            frame.setArrivalTime(System.currentTimeMillis());
            break;
        }
        if(index > 2) {
            SipLogger.debug("Submit RetransmitList : " + index);
            retransmitRequested = true;
            session.sendVideoRetryPacket(retransmitList, index);
        }
    }

    /**
     * Tells whether a packet shows a gap. An older timestamp never counts. The same timestamp
     * counts when the part skips ahead, for example part 4 after last part 2 with part 3 missing.
     * A newer timestamp counts unless it is part 0.
     */
    protected boolean isOutOfOrderPacket(long tstamp, int partNr) {
        if(tstamp < tstampLastPacket) {
            return false;
        }
        else if(tstamp == tstampLastPacket) {
            return partNr > (lastFramePart + 1);
        }
        return partNr != 0;
    }
    @Override
    public void handleRTPEvent(RTPPacket pkt) {
        // Called once per received RTP packet. It updates gap tracking, adds the packet to its
        // frame in inqueue and asks for retransmission after a gap. A completed frame is published
        // to outqueue, and a waiting reader is woken once enough frames are ready.
        byte [] data = pkt.getData();
        int pId = VP8Frame.pictureIdFromPayloadHeader(data, pkt.dataLength);
        int part = VP8Frame.partNumberFromPayloadHeader(data, pkt.dataLength);
        int maxPart = VP8Frame.totalPartsFromPayloadHeader(data, pkt.dataLength);
        // Slot for this picture; for example, picture id 300 maps to slot 44.
        int idx = pId % MAX_BUFFER;
        boolean isKeyFrame = VP8Frame.keyframeFromPayloadHeader(data, pkt.dataLength);
        packetCount++;
        if(startReceive == 0.0) {
            startReceive = System.currentTimeMillis();
        }
        if(firstPicId == -1) {
            firstPicId = idx;
        }
        boolean predecessorTStamp = false;
        long tstampLastPacketPrior = 0L;
        // The first packet only seeds the tracking state; it can't be out of order because there
        // is nothing to compare it with.
        if(lastPicId == -1) {
            tstampLastPacket = pkt.timeStamp;
            lastPicId = idx;
            lastFramePart = part;
        }
        else {
            // The gap check uses the tracking state from before this packet, and the prior
            // timestamp is kept as the start of the retransmit range.
            predecessorTStamp = isOutOfOrderPacket(pkt.getTimeStamp(), part);
            tstampLastPacketPrior = tstampLastPacket;
            if(pkt.timeStamp == tstampLastPacketPrior && part > lastFramePart) {
                lastFramePart = part;
            }
            if(pkt.timeStamp > tstampLastPacketPrior) {
                tstampLastPacket = pkt.timeStamp;
                lastPicId = idx;
                lastFramePart = part;
            }
        }
        // Counts the full buffer length, not dataLength, toward the rate reported by getVDRRecv.
        receivedBytes += data.length;
        // The packet arrived for this slot, so a whole-frame request may be made again if the slot
        // goes missing later.
        if(!missingPackets.isEmpty()) {
            missingPackets.remove(idx);
        }
        // The reader has already moved past this timestamp, so the packet can no longer be used;
        // the statistics above are still updated.
        if(pkt.timeStamp < lastTimestamp) {
            SipLogger.debug("Discarding late video packet : " + pkt.getTimeStamp() + " / " + lastTimestamp + " / " + maxPart);
            return;
        }
        // The same slot with the same timestamp means another part of a frame already being
        // assembled; otherwise a new frame replaces whatever was in the slot.
        if(inqueue[idx] != null && inqueue[idx].getTimestamp() == pkt.timeStamp) {
            int retCode = -7;
            try {
                // A return of -1 from setFramePart drops the packet; any other value is the part
                // number that was stored.
                if((retCode = inqueue[idx].setFramePart(data, pkt.dataLength)) != -1) {
                    // A requested part that finally arrived fills a known gap, so it must not
                    // trigger another retransmit request.
                    if(inqueue[idx].isRetransmitPart(retCode)) {
                        SipLogger.debug("Got RetransmitPart: " + inqueue[idx].getTimestamp() + " / " + retCode + " / currentFrame: " + currentFrame + " / " + maxPart);
                        predecessorTStamp = false;
                    }
                }
                else {
                    return;
                }
            }
            catch(VP8Frame.FramePartNotMatchingException fre) {
                SipLogger.debug("FramePart not matching");
                return;
            }
        }
        else {
            inqueue[idx] = new VP8Frame(pkt.data, pkt.dataLength, pkt.getTimeStamp());
            inqueue[idx].setSsrc(pkt.getSsrc());
            framesStarted++;
        }
        // Requests parts missing between the previous newest timestamp and this packet's
        // timestamp.
        if(predecessorTStamp) {
            handleRetransmit(tstampLastPacketPrior, pkt.getTimeStamp());
        }

        if(inqueue[idx].frameCompleted()) {
            VP8Frame image = inqueue[idx];
            // A keyframe sets the reference resolution and the timestamp from which it applies.
            if(image.isKeyFrame()) {
                SipLogger.debug("Got KeyFrame : " + idx);
                lastResolutionIndicator = image.getResolutionIndicator();
                lastResolutionIndicatorTStamp = pkt.getTimeStamp();
            }
            // A newer non-keyframe at another resolution is dropped, so no frame reaches the
            // reader until a keyframe with the new resolution completes.
            if(image.getResolutionIndicator() != lastResolutionIndicator) {
                if(pkt.timeStamp > lastResolutionIndicatorTStamp) {
                    SipLogger.debug("Resolution Change, wait for keyframe");
                    inqueue[idx] = null;
                    return;
                }
            }
            synchronized(__LOCK__) {
                framesWritten++;
                outqueue[idx] = inqueue[idx];
                inqueue[idx] = null;
                // Tracks the newest delivered frame by timestamp rather than by arrival order,
                // because frames can complete out of order.
                if(lastTimestampTransferred == -1 || outqueue[idx].getTimestamp() > lastTimestampTransferred) {
                    lastFrameTransferred = idx;
                    lastTimestampTransferred = outqueue[idx].getTimestamp();
                    SipLogger.debug("lastFrameTransferred: " + lastFrameTransferred + " / " + lastTimestampTransferred);
                }
                // isKeyFrame comes from the header of the packet that completed the frame, not
                // from image.isKeyFrame().
                if(firstPacket) {
                    if(isKeyFrame) {
                        firstPacket = false;
                        currentFrame = idx;
                    }
                }
                else if(currentFrame == -1) {
                    currentFrame = idx;
                }
            }
        }
        // waiting is checked without the lock; notify wakes one waiting reader, which then checks
        // its wait condition again.
        if(waiting && available() > lowWaterMark) {
            synchronized(__LOCK__) {
                __LOCK__.notify();
            }
        }
    }

    /**
     * Frames published but not yet read; clearBuffer and the reset in readFrame bring it to 0 by
     * setting framesRead to framesWritten.
     */
    public int available() {
        return framesWritten - framesRead;
    }

    public void setLowWaterMark(int waterMark) {
        lowWaterMark = waterMark;
    }

    public void setHighWaterMark(int waterMark) {
        highWaterMark = waterMark;
    }

    public int lowWaterMark() {
        return lowWaterMark;
    }

    public int highWaterMark() {
        return highWaterMark;
    }

    /**
     * Only sets a flag; the buffer is emptied by the reader thread on its next readFrame call.
     */
    public void clear() {
        clear = true;
    }

    /**
     * Drops every completed frame and starts waiting for a new keyframe; frames still being
     * assembled in inqueue are kept.
     */
    protected void clearBuffer() {
        SipLogger.debug("ClearBuffer : " + available());
        clear = false;
        for(int i = 0; i < MAX_BUFFER; i++) {
            outqueue[i] = null;
        }
        currentFrame = -1;
        firstPacket = true;
        framesRead = framesWritten;
    }

    /**
     * Blocks until more than lowWaterMark frames are ready and a start slot is chosen, then
     * returns the frame at currentFrame. Returns null once notifyClose has run.
     */
    public VP8Frame readFrame() {
        if(clear) {
            clearBuffer();
        }
        // An InterruptedException is swallowed, and the loop then checks both conditions and the
        // open flag again.
        while(available() <= lowWaterMark() || currentFrame == -1) {
            if(!open) {
                break;
            }
            synchronized(__LOCK__) {
                waiting = true;
                try {
                    __LOCK__.wait();
                }
                catch(InterruptedException ie) {
                }
                waiting = false;
            }
        }
        if(!open) {
            reading = false;
            return null;
        }
        int cnt = 0;
        // Empty slots between currentFrame and the next published frame count as lost; the skip
        // stops after one full lap of 256 slots.
        while(outqueue[currentFrame] == null && cnt < MAX_BUFFER) {
            currentFrame++;
            cnt++;
            lostPacketCount++;
            currentFrame %= MAX_BUFFER;
        }
        if(cnt > 0) {
            SipLogger.debug("Lost VideoPackets : " + cnt + " / currentFrame: " + currentFrame);
        }
        // A full lap found nothing, so the counters are reset and the call starts waiting again
        // through recursion.
        if(outqueue[currentFrame] == null) {
            SipLogger.error("No currentFrame found, reset!");
            currentFrame = -1;
            framesRead = framesWritten;
            return readFrame();
        }
        lastFrameRead = currentFrame;
        VP8Frame frame = outqueue[currentFrame];
        outqueue[currentFrame] = null;
        synchronized(__LOCK__) {
            framesRead++;
            // Any packet older than this timestamp is now discarded by handleRTPEvent.
            lastTimestamp = frame.getTimestamp();
            System.currentTimeMillis();
            // With frames left the reader moves to the next slot; otherwise -1 makes the next call
            // wait until handleRTPEvent picks a start slot.
            if(available() > 0) {
                currentFrame = ++currentFrame % MAX_BUFFER;
            }
            else {
                currentFrame = -1;
            }
        }
        if(frame.getRetryCount() > 1) {
            SipLogger.debug("Frame read : " + frame.getPictureId() + " / " + currentFrame + " / " + available() + " / " + frame.getRetryCount() + " / " + frame.getTimestamp());
        }
        if(startRead == 0) {
            startRead = System.currentTimeMillis();
        }
        fpsRead++;
        reading = false;
        return frame;
    }

    @Override
    public void notifyClose() {
        // Setting open before notifyAll ensures that every woken reader leaves its wait loop and
        // returns null.
        open = false;
        synchronized(__LOCK__) {
            __LOCK__.notifyAll();
        }
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Frames per second returned by readFrame since the previous call, which also restarts the
     * count; for example, 60 frames over 2000 ms gives 30.
     */
    public int getFpsRead() {
        int ret = (int)((float)fpsRead/((System.currentTimeMillis() - startRead)/(float)1000));
        startRead = System.currentTimeMillis();
        fpsRead = 0;
        return ret;
    }

    public int getFramesRead() {
        return framesRead;
    }

    public int getLostPacketCount() {
        return lostPacketCount;
    }

    /**
     * Frames skipped as lost since the previous call to this method.
     */
    public int getLostPacketCountSinceLastInterval() {
        int ret = lostPacketCount - lastLostPacketCount;
        lastLostPacketCount = lostPacketCount;
        return ret;
    }

    public long getSsrc() {
        return ssrc;
    }

    public void setSsrc(long value) {
        this.ssrc = value;
    }

    public boolean isReading() {
        return reading;
    }
}
