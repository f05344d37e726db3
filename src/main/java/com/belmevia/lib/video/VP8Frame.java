/*
 * Splits an encoded video frame into numbered parts for sending, and rebuilds a frame from
 * received parts. Each part is a byte array that starts with a 6- or 12-byte payload header,
 * carrying the picture id, flag bits, part number, part count and total payload length. Arrays for
 * outgoing parts come from a shared static depot, and release hands every non-null part array back
 * to it. On the receiving side, the second constructor takes the first part to arrive,
 * setFramePart adds the rest, and once frameCompleted is true copyFrame joins the payloads without
 * their headers. The static parse methods read header fields and pick the short or long layout
 * from bit 7 of byte 3.
 */
package com.belmevia.lib.video;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.FuzzyByteArrayDepot;

public class VP8Frame implements VideoFrame {

	/**
	 * Shared by every instance: each frame built for sending takes the next value as its
	 * timestamp, so the first frame gets 1.
	 */
	protected static long _timestampCount = 0;

	/**
	 * One depot serves all frames; arrays taken through createByteArray are given back through
	 * releaseByteArray or release.
	 */
	private static FuzzyByteArrayDepot __byteArrayDepot = new FuzzyByteArrayDepot(12);
	public static byte[] createByteArray(final int size){
		return __byteArrayDepot.getArray(size);
	}
	public static void releaseByteArray(final byte[] array){
		__byteArrayDepot.deposit(array);
	}
	public static FuzzyByteArrayDepot getByteArrayDepot(){
		return __byteArrayDepot;
	}


	/**
	 * Part count taken from the header; every per-part array below has exactly this length.
	 */
	protected int frameParts;	// total number of parts of this frame
	protected long timestamp;	// rtp timestamp, should be identical for all frame segments
	protected int frameLength;	// length of concatenated frameParties
	/**
	 * Bytes actually held per part, including the header; copyFrame uses these rather than the
	 * array lengths, which may be larger.
	 */
	protected int partLengths[];	// length of single frame parties (including header)
	protected boolean keyFrame;	// flag indicating key frame
	protected int pictureId;	// picture id
	protected int rotate;		// rotation info
	protected int resolutionIndicator;		// resolution indicator
	protected byte[][] frameData;	// current frame data
	protected boolean retransmitPart[];	// marks the parts to retransmit
	protected int retryCount = 0;	// tries the number of retries of this frame
	/**
	 * Set at construction and refreshed by every setFramePart call, including calls that are
	 * rejected.
	 */
	protected long arrivalTime = System.currentTimeMillis();	// time when the latest part arrived
	protected long	ssrc;

	/**
	 * Splits an encoded frame into parts of at most maxPartlen payload bytes, each prefixed with a payload header.
	 */
	public VP8Frame(
			final int pictureId,
			final byte[] frame,
			final int len,
			final boolean keyframe,
			final int maxPartlen,
			final int rotate,
			final int resolutionIndicator
			){

		this.pictureId = pictureId;
		this.timestamp = ++_timestampCount;
		this.rotate = rotate;
		this.resolutionIndicator = resolutionIndicator;

		// Part count is len divided by maxPartlen, rounded up, so maxPartlen must be positive;
		// e.g. len 2500 and maxPartlen 1000 give 2, then 3, i.e. parts of 1000, 1000 and 500
		// bytes; len 0 gives no parts.
		int maxframes = len / maxPartlen;
		if(maxframes * maxPartlen < len)
			++maxframes;

		// Must match the condition in payloadHeader; with 127 parts or fewer, byte 3 of a short
		// header keeps bit 7 clear, so readers can tell the two layouts apart.
		int headerLength = (maxframes > 127 || len > 0xFFFF)? 12 : 6;

		this.frameData = new byte[maxframes][];
		this.retransmitPart = new boolean[maxframes];
		this.partLengths = new int[maxframes];

		int pos = 0;
		int rest = len;
		for(int i = 0; i < maxframes; ++i) {
			// Only the last part can be shorter than maxPartlen.
			int currlen = (maxPartlen > rest)? rest : maxPartlen;

			this.frameData[i] = VP8Frame.createByteArray(currlen + headerLength);
			this.partLengths[i] = currlen + headerLength;

			payloadHeader(this.frameData[i], pictureId, i, maxframes, len, keyframe, rotate, resolutionIndicator);
			System.arraycopy(frame, pos, this.frameData[i], headerLength, currlen);
			pos += currlen;
			rest -= currlen;
		}
		this.frameParts = maxframes;
		this.frameLength = len;
		this.keyFrame = keyframe;
	}

	/**
	 * Creates a frame from the first received part; the remaining parts are added with setFramePart.
	 */
	public VP8Frame(final byte[] firstframe, final int numbytes, final long timestamp){

		// Every field comes from the first part's header; later parts must agree on length and
		// part count, or setFramePart rejects them.
		this.pictureId = pictureIdFromPayloadHeader(firstframe, numbytes);
		this.frameLength = frameLengthFromPayloadHeader(firstframe, numbytes);
		this.frameParts = totalPartsFromPayloadHeader(firstframe, numbytes);
		this.keyFrame = keyframeFromPayloadHeader(firstframe, numbytes);
		this.rotate = rotateFromPayloadHeader(firstframe, numbytes);
		this.resolutionIndicator = ResolutionIndicatorFromPayloadHeader(firstframe, numbytes);
		int frameNumber = partNumberFromPayloadHeader(firstframe, numbytes);
		this.timestamp = timestamp;

		// Rejects a header that claims zero parts or a part number outside the claimed count,
		// before any array is sized from it.
		if(this.frameParts <= 0 || frameNumber < 0 || frameNumber >= this.frameParts){
			throw new IllegalArgumentException("Invalid frame part: " + frameNumber + " / " + this.frameParts);
		}

		this.frameData = new byte[this.frameParts][];
		for(int i = 0; i < this.frameParts; ++i) {
			this.frameData[i] = null;
		}
		// The caller's array is stored as is, not copied, and its numbytes become that part's
		// length.
		this.frameData[frameNumber] = firstframe;

		this.retransmitPart = new boolean[this.frameParts];
		for(int i = 0; i < this.frameParts; ++i) {
			this.retransmitPart[i] = false;
		}

		this.partLengths = new int[this.frameParts];
		for(int i = 0; i < this.frameParts; ++i) {
			this.partLengths[i] = 0;
		}
		this.partLengths[frameNumber] = numbytes;
	}

	/**
	 * Release uses byteArrays back to the depot
	 */
	@Override
	public void release(){
		if(this.frameData == null){
			return;
		}
		for(final byte[] array:this.frameData){
			if(array != null){
				VP8Frame.releaseByteArray(array);
			}
		}
	}

	/**
	 * Accumulates the frame length by adding up the lengths of all frame parts.
	 * Note, this is NOT the same as partLengths
	 * @return	The real frame length
	 */
	protected int realFrameLength(){
		int length = 0;
		for(int i = 0; i < this.frameParts; ++i) {
			int headerLength = payloadHeaderLength( this.frameData[i] );
			// Uses array lengths rather than partLengths, so it only equals frameLength when every
			// array is exactly as long as its part; every part must be present.
			length += this.frameData[i].length - headerLength;
		}
		return length;
	}

	protected boolean debugFrameLength(){
		int length = 0;
		boolean critical = false;
		// Logs each part's offset, array payload size and received payload size; returns true only
		// if some received length exceeds its array.
		for(int i = 0; i < this.frameParts; ++i) {
			int headerLength = payloadHeaderLength( this.frameData[i] );
			SipLogger.debug("Frame : " + i + " / " + length + " / " + (this.frameData[i].length - headerLength) + " / " + (this.partLengths[i] - headerLength) );
			if(this.partLengths[i] > this.frameData[i].length){
				SipLogger.debug("Found critical FrameLength Error: " + this.partLengths[i] + " > " + this.frameData[i].length);
				critical = true;
			}
			length += this.frameData[i].length - headerLength;
		}
		return critical;
	}
    @Override
    public int getPartLength( int frame){
        // Indexes at or past the part count give -1; a negative index throws.
        if( frame < this.partLengths.length)
            return this.partLengths[frame];
        return -1;
    }

	/**
	 * Copies the payload of all parts, without their headers, into buf.
	 * @return	the number of bytes copied, 0 if the frame is incomplete or does not fit
	 */
	@Override
	public int copyFrame(byte[] buf) {
		// The buffer must hold at least the declared frame length; null or short buffers yield 0.
		if(buf == null || buf.length < this.frameLength){
			return 0;
		}
		if(frameCompleted() == false)
			return 0;

		int realFrameLength = realFrameLength();
		// A mismatch is logged but only aborts when a part claims more bytes than its array holds;
		// otherwise the copy goes on using the received lengths.
		if(realFrameLength != frameLength || realFrameLength > buf.length){
			SipLogger.debug("Error in FrameLength : " + realFrameLength + " + " + frameLength + " / " + buf.length);
			if(debugFrameLength()){
				return 0;
			}
		}

		int pos = 0;
		for(int i = 0; i < this.frameParts; ++i) {
			int headerLength = payloadHeaderLength( this.frameData[i]);
			// Stops with 0 rather than overrun buf, so a partly filled buffer can still be left
			// behind.
			if(pos + this.partLengths[i] - headerLength > buf.length)
				return 0;
			System.arraycopy( this.frameData[i], headerLength, buf, pos, this.partLengths[i] - headerLength);
			pos += this.partLengths[i] - headerLength;
		}
		return pos;
	}

	/**
	 * Adds a received part to this frame.
	 * @return	the part number, or -1 if the part was already present
	 * @throws FramePartNotMatchingException	if the part does not belong to this frame
	 */
	public int setFramePart(final byte[] data, final int numbytes) throws FramePartNotMatchingException {

		// Header fields are read with numbytes as the guard, so a part shorter than 6 bytes reads
		// as length 0 and part 0.
		int rAllPartsLen = frameLengthFromPayloadHeader(data, numbytes);
		int rNumParts = totalPartsFromPayloadHeader(data, numbytes);
		int rFrameNumber = partNumberFromPayloadHeader(data, numbytes);
		this.arrivalTime = System.currentTimeMillis();

		// Total length and part count must equal this frame's; e.g. a part from a frame with a
		// different length throws even when its part number is in range.
		if(rAllPartsLen != this.frameLength || rNumParts != this.frameParts || rFrameNumber >= frameParts) {
			SipLogger.debug("Part not matching : " + rAllPartsLen + " / " + frameLength + ", " + rNumParts + " / " + frameParts + ", " + rFrameNumber + " / " + frameParts );
			throw new FramePartNotMatchingException();
		}
		else {
			// Only logs; the part is still stored.
			if(rAllPartsLen < data.length){
				SipLogger.debug("Invalid FramePart : " + pictureId + " / " + rAllPartsLen + " / " + data.length + " / " + keyFrame);
			}
			// A duplicate keeps the first copy and leaves partLengths unchanged.
			if(this.frameData[rFrameNumber] != null)
				return -1;

			this.frameData[rFrameNumber] = data;
			this.partLengths[rFrameNumber] = numbytes;
		}
		return rFrameNumber;
	}

	@Override
	public byte[] getFramePayload(final int frameNum) {
		// Indexes past the part count give null, as does a part not yet received.
		if(frameNum >= this.frameParts)
			return null;
		return this.frameData[frameNum];
	}

	public boolean hasFramePart(final int frameNum) {
		if(frameNum >= this.frameParts)
			return false;
		return (this.frameData[frameNum] != null);
	}

	@Override
	public boolean frameCompleted() {
		for(int i = 0; i < this.frameParts; ++i) {
			if(this.frameData[i] == null)
				return false;
		}
		return true;
	}

	public int lastFramePart() {
		// Scans from the end and gives the highest part received so far, or -1 when none is held.
		for(int i = this.frameParts - 1; i >= 0; --i) {
			if(this.frameData[i] != null)
				return i;
		}
		return -1;
	}

	public void retransmitPart(int partNum) {
		// Only records a flag; an index outside the part count throws.
		this.retransmitPart[partNum] = true;
	}

	public boolean isRetransmitPart(int partNum) {
		return this.retransmitPart[partNum];
	}

	@Override
	public int getPictureId() {
		return this.pictureId;
	}

	@Override
	public void setPictureId(int pictureId){
		this.pictureId = pictureId;
	}

	@Override
	public boolean isKeyFrame(){
		return this.keyFrame;
	}

	/**
	 * Sets the keyframe flag of this frame; the part headers are not modified.
	 */
	@Override
	public void setKeyFrame(final boolean keyFrame){
		this.keyFrame = keyFrame;
	}

	@Override
	public int getFrameParts() {
		return this.frameParts;
	}

	@Override
	public int getFrameLength() {
		return this.frameLength;
	}

	/**
	 * Writes the payload header: 6 bytes, or 12 bytes if the frame has more than 127 parts or is longer than 65535 bytes.
	 */
	public static void payloadHeader(byte[] payloadHeader, int pictureId, int frameNum, int frameAll, int totallen, boolean keyframe, int rotate, int resolutionIndicator)
	{
		// Arrays shorter than 6 bytes are left untouched; the long layout writes up to index 11
		// and needs 12 bytes.
		if(payloadHeader == null || payloadHeader.length < 6){
			return;
		}
		payloadHeader[0] = (byte)(pictureId & 0xFF);
		// Bit 7 is the keyframe flag, bits 6-5 the rotation and bits 4-3 the resolution indicator;
		// e.g. a keyframe with rotate 1 and indicator 2 gives 0x80 + 0x20 + 0x10 = 0xB0. The
		// picture id keeps only its low 8 bits, so 300 is written as 44.
		payloadHeader[1] = (byte)(((keyframe)? 0x80 : 0)+((rotate & 0x3) << 5)+((resolutionIndicator & 0x3) << 3));
		if(frameAll > 127 || totallen > 0xFFFF) {					//// %%% long frame header
			// Byte 3 set to 0x80 is the long-header marker; the numbers that follow are
			// big-endian: part number in bytes 4-5, part count in 6-7, total length in 8-11.
			payloadHeader[2] = 0;
			payloadHeader[3] = (byte)0x80;

			for(int i = 1; i >= 0; --i) {
				payloadHeader[4 + i] = (byte)frameNum;
				frameNum >>= 8;
			}
			for(int i = 1; i >= 0; --i) {
				payloadHeader[6 + i] = (byte)frameAll;
				frameAll >>= 8;
			}
			for(int i = 3; i >= 0; --i) {
				payloadHeader[8 + i] = (byte)totallen;
				totallen >>= 8;
			}
		}
		else {
			payloadHeader[2] = (byte)(frameNum & 0x00FF);
			payloadHeader[3] = (byte)(frameAll & 0xFF);
			// Writes the total length big-endian into bytes 4-5; e.g. 2500 becomes 0x09, 0xC4.
			for(int i = 1; i >= 0; --i) {
				payloadHeader[4 + i] = (byte)totallen;
				totallen >>= 8;
			}
		}
	}

	public static boolean isLongHeader(byte[] payloadHeader){
		// Only byte 3 decides the layout; arrays shorter than 6 bytes count as short.
		return (payloadHeader != null && payloadHeader.length >= 6)?(payloadHeader[3] & 0x80) > 0 : false;
	}

	public static int payloadHeaderLength(byte[] payloadHeader) {
		if(payloadHeader == null || payloadHeader.length < 6){
			return 0;
		}
		if(isLongHeader(payloadHeader)){
			return 12;
		}
		else {
			return 6;
		}
	}

	public static int partNumberFromPayloadHeader(byte[] payloadHeader, final int numbytes) {
		// The guard uses numbytes, while the layout check and the long reader look at the array
		// length.
		if(payloadHeader == null || numbytes < 6){
			return 0;
		}
		if(isLongHeader(payloadHeader)){
			return  partNumberFromLongPayloadHeader(payloadHeader);
		}
		else {
			return (int)payloadHeader[2] & 0xFF;
		}
	}

	public static int partNumberFromLongPayloadHeader(byte[] payloadHeader){
		if(payloadHeader == null || payloadHeader.length < 12){
			return 0;
		}
		else {
			// Returns 0 rather than throw when the array is shorter than 12 bytes.
			return ((payloadHeader[4] & 0xFF) << 8) |
					(payloadHeader[5] & 0xFF);
		}
	}

	public static int totalPartsFromPayloadHeader(byte[] payloadHeader, final int numbytes) {
		if(payloadHeader == null || numbytes < 6){
			return 0;
		}

		if(isLongHeader(payloadHeader)) {
			return totalPartsFromLongPayloadHeader(payloadHeader);
		}
		else {
			return (int)payloadHeader[3] & 0xFF;
		}
	}

	public static int totalPartsFromLongPayloadHeader(byte[] payloadHeader){
		// Needs only 8 bytes, since the part count ends at byte 7.
		if(payloadHeader == null || payloadHeader.length < 8){
			return 0;
		}
		return ((payloadHeader[6] & 0xFF) << 8) |
				(payloadHeader[7] & 0xFF);
	}

	public static boolean keyframeFromPayloadHeader(byte[] payloadHeader, final int numbytes) {
		return (payloadHeader == null || numbytes < 6)? false :(payloadHeader[1] & 0x80) > 0;
	}

	public static int rotateFromPayloadHeader(byte[] payloadHeader, final int numbytes) {
		if(payloadHeader == null || numbytes < 6){
			return 0;
		}
		// Masks bits 6-5 and shifts them down, giving 0 to 3.
		return (payloadHeader[1] & 0x60) >> 5;
	}

	public static int ResolutionIndicatorFromPayloadHeader(byte[] payloadHeader, final int numbytes) {
		if(payloadHeader == null || numbytes < 6){
			return 0;
		}
		// Masks bits 4-3, giving 0 to 3.
		return (payloadHeader[1] & 0x18) >> 3;
	}

	public static int frameLengthFromPayloadHeader(byte[] payloadHeader, final int numbytes) {
		if(payloadHeader == null || numbytes < 6){
			return 0;
		}

		if(isLongHeader(payloadHeader))
			return frameLengthFromLongPayloadHeader(payloadHeader);
		else
			return ((payloadHeader[4] & 0xFF) << 8) |
					(payloadHeader[5] & 0xFF);
	}

	public static int frameLengthFromLongPayloadHeader(byte[] payloadHeader){
		if(payloadHeader == null || payloadHeader.length < 12){
			return 0;
		}
		else {
			// Big-endian 32-bit value from bytes 8-11; a top bit set in byte 8 gives a negative
			// int.
			return ((payloadHeader[8] & 0xFF) << 24) |
					((payloadHeader[9] & 0xFF) << 16) |
					((payloadHeader[10] & 0xFF) << 8) |
					(payloadHeader[11] & 0xFF);
		}
	}

	public static int pictureIdFromPayloadHeader(byte[] payloadHeader, final int numbytes) {
		return (payloadHeader == null || numbytes < 6)?0 : (int)payloadHeader[0] & 0xFF;
	}

	public class FramePartNotMatchingException extends Exception {
	}

	public static void printBits(byte a) {
		// Prints the 8 bits to standard output, most significant first, without a line break.
		for(int i = 7; i >= 0 ; --i)
			System.out.print(((a >> i) & 1));
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(final int rotate) {
		this.rotate = rotate;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(final int retryCount) {
		this.retryCount = retryCount;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(final long arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public int getResolutionIndicator() {
		return resolutionIndicator;
	}

	public long getSsrc() {
		return ssrc;
	}

	public void setSsrc(final long ssrc) {
		this.ssrc = ssrc;
	}

}
