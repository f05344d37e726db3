package com.telnevex.rtpv2;

import java.net.InetSocketAddress;

/**
 * A received RTP packet: the header fields (RFC 3550) and the payload. Each field keeps the width
 * it has in the header: payload type 7 bits, CSRC count 4 bits, sequence number 16 bits, timestamp
 * and SSRC 32 bits each.
 */
public class RTPPacket {
	protected int payloadType;
	protected int csrcCount;
	protected long sequenceNumber;
	public long timeStamp;
	protected long ssrc;
	public byte[] data;
	public int dataLength;
	protected InetSocketAddress fromAddress;

	public int getPayloadType() {
		return payloadType;
	}

	/**
	 * Takes the second header byte; its top bit, the marker, is not part of the payload type.
	 */
	public void setPayloadType(int payloadType) {
		this.payloadType = payloadType & 0x7F;
	}

	public void setCsrcCount(int csrcCount) {
		this.csrcCount = csrcCount & 0x0F;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber & 0xFFFFL;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp & 0xFFFFFFFFL;
	}

	public long getSsrc() {
		return ssrc;
	}

	public void setSsrc(long ssrc) {
		this.ssrc = ssrc & 0xFFFFFFFFL;
	}

	public byte[] getData() {
		return data;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setData(byte[] data, int dataLength) {
		this.data = data;
		this.dataLength = dataLength;
	}

	public InetSocketAddress getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(InetSocketAddress fromAddress) {
		this.fromAddress = fromAddress;
	}
}
