/*
 * Wraps either a DatagramTunnelSocket or a DatagramChannel, chosen by the static
 * useDatagramChannel flag. Every method re-reads the flag, so changing it after construction sends
 * calls to the field that was never created. receive() reads one datagram into the shared
 * socketBuffer and drops short or non-version-2 datagrams. For the rest it fills a pooled
 * RTPPacket with the parsed header fields and a copy of the payload. send() is synchronized
 * because the channel path reuses one send buffer.
 */
package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.lib.tunnel.DatagramTunnelSocket;
import com.belmevia.lib.video.VP8Frame;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class RTPSocket {
	protected final static int MAX_DATAGRAMSIZE = 8192;
	protected static boolean useDatagramChannel = false;
	
	protected RTPSession rtpSession = null;
	protected DatagramSocket datagramSocket;
	protected DatagramChannel datagramChannel;
	
	protected ByteBuffer channelReceiveBuffer = null;
	protected ByteBuffer channelSendBuffer = null;
	protected byte[] socketBuffer = null;
	protected int firstPacket = 0;
	
	public RTPSocket(final RTPSession rtpSession, int port, final InetAddress localAddress) throws IOException 
	{	
		this.rtpSession = rtpSession;
		// Default size. setReceiveBufferSize replaces it.
		this.socketBuffer = new byte[MAX_DATAGRAMSIZE];
		
		if (RTPSocket.useDatagramChannel == false) {
			datagramSocket = new DatagramTunnelSocket(port, localAddress);
			// Room for ten maximum-size datagrams.
			datagramSocket.setReceiveBufferSize(10*MAX_DATAGRAMSIZE);
			datagramSocket.setSendBufferSize(MAX_DATAGRAMSIZE);
		} else {
			datagramChannel = DatagramChannel.open();
			try {
				datagramChannel.socket().setReuseAddress(true);
				datagramChannel.socket().bind(new InetSocketAddress(localAddress, port));
			} catch (IOException e) {
				// Closes the channel on bind failure so it is not left open when the exception
				// propagates.
				datagramChannel.close();
				throw e;
			}
			// Wraps socketBuffer so receive() parses the same array in both modes.
			channelReceiveBuffer = ByteBuffer.wrap(socketBuffer);
		}
	}
	
	public static boolean isUseDatagramChannel() {
		return useDatagramChannel;
	}

	public static void setUseDatagramChannel(boolean useDatagramChannel) {
		RTPSocket.useDatagramChannel = useDatagramChannel;
	}

	public DatagramSocket getDatagramSocket() {
		return datagramSocket;
	}
	
	public int getReceiveBufferSize() throws SocketException {
		if (RTPSocket.useDatagramChannel == false) {
			return datagramSocket.getReceiveBufferSize();
		} else {
			return datagramChannel.socket().getReceiveBufferSize();
		}
	}

	public void setReceiveBufferSize(int receiveBufferSize) throws SocketException {
		//expand buffer
		socketBuffer = new byte[receiveBufferSize];
		if (RTPSocket.useDatagramChannel == false) {
			datagramSocket.setReceiveBufferSize(receiveBufferSize);
		} else {
			datagramChannel.socket().setReceiveBufferSize(receiveBufferSize);
			channelReceiveBuffer = ByteBuffer.wrap(socketBuffer);
		}
	}
	
	public boolean isClosed() {
		if (RTPSocket.useDatagramChannel == false) {
			return datagramSocket.isClosed();
		} else {
			return (datagramChannel.isOpen() == false);
		}
	}
	
	public void close() {
		if (RTPSocket.useDatagramChannel == false) {
			SipLogger.debug("Cosing socket bound to port: " + datagramSocket.getLocalPort());
			datagramSocket.close();			
		} else {
			try {
				datagramChannel.close();
			} catch (IOException e) {}
		}
	}
	
	public synchronized void send(final byte[] buf, int length, InetAddress toAddr, int toPort) throws IOException {
		if (RTPSocket.useDatagramChannel == false) {
			DatagramPacket packet = new DatagramPacket(buf, length, toAddr, toPort);
			datagramSocket.send(packet);
		} else {
			// The direct buffer is kept and reallocated only for a longer packet. clear, put and
			// flip then leave position 0 and limit length.
			if (channelSendBuffer == null || channelSendBuffer.capacity() < length) {
				channelSendBuffer = ByteBuffer.allocateDirect(length);
			}
			channelSendBuffer.clear();
			channelSendBuffer.put(buf, 0, length);
			channelSendBuffer.flip();
			datagramChannel.send(channelSendBuffer, new InetSocketAddress(toAddr, toPort));
		}
	}
	
	public RTPPacket receive() throws IOException {
		int packetSize;
		InetAddress fromAddr = null;
		InetSocketAddress fromSocketAddress;
		
		if (RTPSocket.useDatagramChannel == false) {
			//create a DatagramPacket to receive from socket
			DatagramPacket packet = new DatagramPacket(socketBuffer, socketBuffer.length);

			//receive the packet
			datagramSocket.receive(packet);
			packetSize = packet.getLength();
			
			fromAddr = packet.getAddress();
			// Rebuilt from the numeric host address and port.
			fromSocketAddress = new InetSocketAddress(fromAddr.getHostAddress(), packet.getPort());			
		} else {
			channelReceiveBuffer.clear();
			fromSocketAddress = (InetSocketAddress) datagramChannel.receive(channelReceiveBuffer);
			// After the channel receive, the position equals the number of bytes written.
			packetSize = channelReceiveBuffer.position();
		}
		
		//check packet
		if (packetSize < 12) {
			SipLogger.debug("RTP Receiver: packet too short : " + packetSize);
			return null;
		}
		
		// Only the version is checked here. The payload type is not compared with the session's.
		if (validateRTPPacketHeader(socketBuffer)) {
			byte payloadType = (byte) (socketBuffer[1] & 0x7F);
			// Big-endian fields read as unsigned into longs: sequence from bytes 2-3, timestamp
			// from 4-7, SSRC from 8-11. For example, bytes 0x01 0x02 give sequence 258.
			long sequenceNumber = (((socketBuffer[2] & 0xFF)<<8) | (socketBuffer[3] & 0xFF));
			long timeStamp =(((((long) (socketBuffer[4] & 0xFF)<<24) | ((long) (socketBuffer[5] & 0xFF)<<16) ) | ((long) (socketBuffer[6] & 0xFF)<<8) ) | (socketBuffer[7] & 0xFF));
			long ssrc =(((((long) (socketBuffer[8] & 0xFF)<<24) | ((long) (socketBuffer[9] & 0xFF)<<16) ) | ((long) (socketBuffer[10] & 0xFF)<<8) ) | (socketBuffer[11] & 0xFF));
			
			// Logs details of the first three valid packets only.
			if (firstPacket < 3) {
				firstPacket++;
				SipLogger.debug("RTP: First Packet : " + packetSize);
				SipLogger.debug("RTP (");
				SipLogger.debug("ssrc=0x" + Long.toHexString(ssrc) + "\tts=" + timeStamp + "\tseq=" + sequenceNumber + "\tpt=" + payloadType );
				SipLogger.debug("Address : " + fromSocketAddress.getAddress().getHostAddress() + ":" + fromSocketAddress.getPort());
				SipLogger.debug(")");
			}			
			
			RTPPacket rtpPacket = RtpPacketDepot.instance().getObejct();
			rtpPacket.setPayloadType(payloadType & 0xff);
			// The CSRC count is set to 0 and the payload taken from offset 12, so any CSRC list or
			// extension stays inside the payload.
			rtpPacket.setCsrcCount(0);
			rtpPacket.setSequenceNumber(sequenceNumber);
			rtpPacket.setTimeStamp(timeStamp);
			rtpPacket.setSsrc(ssrc);
			
			int payloadLength = packetSize - 12;
			// Payload type 99 gets a VP8Frame array 12 bytes larger than the payload. Other types
			// get a pooled array sized by ByteArrayDepot for the payload length.
			byte[] payloadArray = (rtpPacket.getPayloadType() == 99) ? VP8Frame.createByteArray(payloadLength + 12) : ByteArrayDepot.instance().getArray(payloadLength);
			System.arraycopy(socketBuffer, 12, payloadArray, 0, payloadLength);
			rtpPacket.setData(payloadArray, payloadLength);
			
			rtpPacket.setFromAddress(fromSocketAddress);
			return rtpPacket;
			
		} else if ((socketBuffer[1] & 0x7F) == 13 || (socketBuffer[1] & 0x7F) == 19) {
			SipLogger.debug("Got CN Packet!");
			
		} else {
			SipLogger.debug("RTP Receiver: Bad RTP Packet received");
			SipLogger.debug("From : " + fromSocketAddress.getAddress() + "/" + fromSocketAddress.getPort() 
					+ "\nLength : " + socketBuffer.length 
					+ "\n Payload Type : " + (socketBuffer[1] & 0x7F)
					+ "\n expected Payload Type : " + rtpSession.getPayloadType()
			);
		}
	
		return null;
	}
	
	public boolean validateRTPPacketHeader(final byte[] _data)
	{
		boolean result = false;
		
		// The version is the top two bits of byte 0. For example, (0x80 & 0xC0) >> 6 is 2.
		if ((_data[0] & 0xC0) >> 6 == 2) {
			result = true;
		}
		
		return result;
	}

}
