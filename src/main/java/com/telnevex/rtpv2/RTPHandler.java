/*
 * Receives RTP datagrams on one local socket in a thread of its own, passes each parsed packet to
 * the owning RTPSession, and sends outgoing packets to the remote address. run() loops while the
 * session is active and the socket is open. It adopts the source of the first received packet as
 * the remote address and reports it once through notifyRemoteAddress. sendRTPPacket drops packets
 * until a remote address is known. While a tone runs (startToneEvent, then endToneEvent), it
 * rewrites the caller's audio buffer into a telephone-event packet instead of sending the audio.
 * The send and receive counters and the last receive time feed validateConnection.
 */
package com.telnevex.rtpv2;

import com.telnevex.RTP.PacketUtils;
import com.telnevex.logger.SipLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/** Class handles received packets
 */
public class RTPHandler implements Runnable {
	protected static final int MAX_DATAGRAMSIZE = 2048;

	protected RTPSocket socket;
	protected RTPSession rtpSession;
	protected int toneEvent;
	protected long initialTimeStamp;
	protected byte eventPayloadType;
	/**
	 * Moves TS_IDLE to TS_ACTIVE (startToneEvent), then to TS_ENDING (endToneEvent), and back to
	 * TS_IDLE once the end packet goes out.
	 */
	protected TTransmissionState transmissionState;
	
	protected String handlerName;
	protected boolean active = true;
	protected InetAddress localAddress;
	protected int localPort;
	protected InetAddress remoteAddress = null;
	protected int remotePort = 0;
	protected int packetsReceived = 0;
	protected int packetsSent = 0;
	protected long lastPacketReceived = 0;
	
	public RTPHandler(String name, RTPSession rtpSession, String localAddressPart, int localPort) throws IOException {
		handlerName = name;
		this.rtpSession = rtpSession;
		localAddress = InetAddress.getByName(localAddressPart);
		this.localPort= localPort;
				
		//socket
		socket = new RTPSocket(rtpSession, localPort, localAddress);
		// RTPSocket also replaces its receive array with one of this size, so datagrams up to
		// 122880 bytes fit.
		socket.setReceiveBufferSize(120*1024);
		
		this.transmissionState = TTransmissionState.TS_IDLE;
		// Written into byte 1 of every tone packet in place of the audio payload type.
		this.eventPayloadType = 100;
	}

	
	public void setRemoteAddress(String remoteAddressPart, int remotePort) throws UnknownHostException {
		setRemoteAddress(InetAddress.getByName(remoteAddressPart), remotePort);
	}
	
	public void setRemoteAddress(InetAddress remoteAddress, int remotePort) {
		SipLogger.debug("RTPHandler(" + handlerName + ").setRemoteAddress : " + remoteAddress.getHostAddress() + ":" + remotePort);
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
	}
	
	public RTPSocket getSocket() {
		return socket;
	}
	
	@Override
	public void run() {
		SipLogger.debug("Starting RTPHandler : " + handlerName);
		try {
			RTPPacket rtpPacket;
			// True until the first non-null packet arrives. After that, packets from other sources
			// no longer change the remote address.
			boolean remoteAddressSet = true;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			while (rtpSession.isActive() && isClosed() == false) {
				try {
					rtpPacket = socket.receive();
				} catch (IOException e) {
					SipLogger.debug("RTPHandler(" + handlerName + ") receive : socket closed!");
					// close() clears active before closing the socket, so the IOException caused
					// by a deliberate close is not reported as a connection error.
					if (rtpSession.isActive() && active == true) {
						SipLogger.error("RTPHandler(" + handlerName + ") IOError : ", e);
						rtpSession.notifyConnectionError();
					}
					break;
				}

				// The socket returns null for datagrams under 12 bytes, for packets that are not
				// version 2, and for comfort noise. None of these are counted.
				if (rtpPacket == null) {
					continue;
				}
				
				packetsReceived++;
				lastPacketReceived = System.currentTimeMillis();
				
				InetSocketAddress fromAddress = rtpPacket.getFromAddress(); 
				if (remoteAddressSet == true) {
					InetAddress rAddress = fromAddress.getAddress();
					int rPort = fromAddress.getPort();
					SipLogger.debug("RTPHandler(" + handlerName + ") Remote Address : " + rAddress.getHostAddress() + ":" + rPort);
					
					if (remoteAddress == null || remoteAddress.equals(rAddress) == false || remotePort != rPort) {
						remoteAddress = rAddress;
						remotePort = rPort;
					}
					
					rtpSession.notifyRemoteAddress(handlerName, rAddress, rPort);
					
					remoteAddressSet = false;
				}
				
				rtpSession.receiveRTPPacket(rtpPacket);
			}
			
		} catch (Exception e) {
			SipLogger.error("RTPHandler(" + handlerName + ") error : ", e);
			rtpSession.notifyConnectionError();
		}
	}

	public void sendRTPPacket(final byte[] packetBuf) throws IOException {
		sendRTPPacket(packetBuf, packetBuf.length);
	}
	
	public void sendRTPPacket(final byte[] packetBuf, int length) throws IOException {
		// Until a remote address is set, either explicitly or by the first received packet,
		// outgoing packets are silently dropped.
		if (remoteAddress == null)
			return;
		
		//send tone
		if (this.transmissionState != TTransmissionState.TS_IDLE) {
			// The audio buffer is reused as the tone packet, so no audio is sent while a tone is
			// active or ending.
			sendToneEvent(packetBuf);
			return;
		}
		
		socket.send(packetBuf, length, remoteAddress, remotePort);
		
		packetsSent++;
	}

	public boolean validateRTPPacketHeader(final byte[] packetBuf)
	{
		boolean result = false;
		// The top two bits of byte 0 must be 2, and the low 7 bits of byte 1 (the marker bit
		// masked away) must equal the session payload type. For example, 0x80 and 0x80 with
		// session type 0 gives true.
		if ((packetBuf[0] & 0xC0) >> 6 == 2) {
			int pt = packetBuf[1] & 0x7F;
			if (pt == rtpSession.getPayloadType())
				result = true;
		}
		return result;
	}
	
	public void close() 
	{
		SipLogger.debug("RTPHandler(" + handlerName + "):close()");
		
		// Cleared before closing so that run() can tell a deliberate close from a failure.
		active = false;
		if (socket != null && socket.isClosed() == false) {
			try {
				socket.close();
			} catch (Exception e) {}
		}
	}
	
	protected boolean isClosed() {
		if (socket != null) {
			return socket.isClosed();
		} else {
			return active;
		}
	}
	
	public boolean validateConnection() {
		// If no packet has arrived, lastPacketReceived is 0 and elapsed is huge, so the result is
		// false. The result is true only after at least one send and one receive, with the last
		// receive within 1000 ms.
		long elapsed = System.currentTimeMillis() - lastPacketReceived ;
		SipLogger.debug("RTPHandler(" + handlerName + ").validateConnection : " + packetsSent + " / " + packetsReceived + " / " + elapsed);
		return (packetsSent > 0 && packetsReceived > 0 && elapsed < 1000);
	}

	public InetAddress getRemoteAddress() {
		return remoteAddress;
	}
	
	public int getRemotePort() {
		return remotePort;
	}
	
	//send tone
	public void sendToneEvent(final byte[] packetBuf) throws IOException {
		//the payload type for telephone events
		packetBuf[1] = eventPayloadType;

		//get the packet's timestamp
		long timeStamp = ((packetBuf[4] & 0xFF) << 24) | (
				(packetBuf[5] & 0xFF) << 16) | (
				(packetBuf[6] & 0xFF) << 8) | (
				(packetBuf[7] & 0xFF));;
		
		// startToneEvent resets this to 0, so the first packet of each event captures its RTP
		// timestamp from bytes 4-7. Every packet of that event then carries that start timestamp.
		if (initialTimeStamp == 0L) {
			initialTimeStamp = timeStamp;
			SipLogger.debug("initialTimeStamp : " + initialTimeStamp);
		}
				
		//change timestamp
		byte[] initialTimeStampBytes = PacketUtils.LongToBytes(initialTimeStamp, 4);
		packetBuf[4] = initialTimeStampBytes[0];
		packetBuf[5] = initialTimeStampBytes[1];
		packetBuf[6] = initialTimeStampBytes[2];
		packetBuf[7] = initialTimeStampBytes[3];
		
		//tone event
		packetBuf[12] = (byte) this.toneEvent;
        
		//value 7, the high bit is set for the last packet of the event
		packetBuf[13] = (byte) 7;
        
		//check if we are at the end
		boolean isEndPacket = false;
		// The end packet sets the end bit 0x80 next to volume 7 in byte 13. It also returns to
		// idle, so the next send is plain audio.
		if (transmissionState == TTransmissionState.TS_ENDING) {
			packetBuf[13] |= 0x80;
			isEndPacket = true;
			this.transmissionState = TTransmissionState.TS_IDLE;
		}
        
		//do the duration
		short duration = (short) (timeStamp - initialTimeStamp);
                
		//put it into the packet
		byte[] shortBuffer = PacketUtils.LongToBytes(duration, 2);
		// The packet sent is 16 bytes: the 12-byte header plus event, end/volume and a 2-byte
		// duration.
		packetBuf[14] = shortBuffer[0];
		packetBuf[15] = shortBuffer[1];
        
		SipLogger.debug("Sending ToneEvent : tone: " + toneEvent + ", ts=" + timeStamp + ", duration: " + duration);
		socket.send(packetBuf, 16, remoteAddress, remotePort);
		// The end packet goes out three times in all, while other tone packets are sent once.
		if (isEndPacket) {
			socket.send(packetBuf, 16, remoteAddress, remotePort);
			socket.send(packetBuf, 16, remoteAddress, remotePort);
			transmissionState = TTransmissionState.TS_IDLE;
		}
		
		packetsSent++;		
	}
	
	public void startToneEvent(int toneEvent) {
		// Ignored while a tone is active or ending, so a new tone never interrupts one in
		// progress.
		if (transmissionState != TTransmissionState.TS_IDLE) {
			return;
		}
		SipLogger.debug("startToneEvent : " + toneEvent);
		
		this.toneEvent = toneEvent;
		this.initialTimeStamp = 0L;
		transmissionState = TTransmissionState.TS_ACTIVE;		
	}
	
	public void endToneEvent() {
		// Only marks the end. The end packet itself is built on the next sendRTPPacket call.
		if (transmissionState != TTransmissionState.TS_ACTIVE) {
			return;
		}
		
		SipLogger.debug("endToneEvent!");
		transmissionState = TTransmissionState.TS_ENDING;
	}
}
