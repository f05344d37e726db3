package com.telnevex.sip;

import com.telnevex.logger.SipLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Finds the local SIP and RTP ports and the address that the port map server sees (NAT
 * discovery). Run on its own thread; when done it starts the SIP stack of the handler that owns it.
 * The port map server answers a probe with 4 bytes of IPv4 address and a 4-byte big-endian port.
 */
public class SipAddressManager implements Runnable {
	protected final SipHandler sipHandler;
	private final String localAddress;
	private final String portmapper;
	private final int portmapPort;
	private int localSipPort = -1;
	private int localRtpPort = -1;
	private int externalSipPort = -1;
	private int externalRtpPort = -1;
	private String externalHostAddress = null;
	private boolean symetricNat = false;
	private boolean initialized = false;

	public SipAddressManager(SipHandler sipHandler, String localAddress, String portmapper, int portmapPort) {
		this.sipHandler = sipHandler;
		this.localAddress = localAddress;
		this.portmapper = portmapper;
		this.portmapPort = portmapPort;
	}

	/**
	 * Only the handler's current address manager starts its stack; a manager made to replace it is
	 * installed by the handler after waitForInit.
	 */
	public void run() {
		onInit();
		findSipPort();
		findRtpPort();
		synchronized (this) {
			initialized = true;
			notifyAll();
		}
		SipLogger.debug("SipAddressManager: SIP port " + localSipPort + ", RTP port " + localRtpPort);
		if (sipHandler.addressManager == this)
			sipHandler.init(false);
	}

	/**
	 * Waits at most timeout seconds for run() to finish.
	 */
	public synchronized boolean waitForInit(int timeout) {
		final long end = System.currentTimeMillis() + timeout * 1000L;
		try {
			while (!initialized && System.currentTimeMillis() < end)
				wait(Math.max(1, end - System.currentTimeMillis()));
		} catch (InterruptedException e) {
		}
		return initialized;
	}

	protected void onInit() {
	}

	protected void findSipPort() {
		setLocalSipPort(findFreePort());
	}

	protected void findRtpPort() {
		setLocalRtpPort(findFreePort());
	}

	/**
	 * A UDP port that is free on the local address now, or -1.
	 */
	protected int findFreePort() {
		try {
			DatagramSocket socket = new DatagramSocket(0, getInetHostAddress());
			int port = socket.getLocalPort();
			socket.close();
			return port;
		} catch (IOException e) {
			SipLogger.error("findFreePort", e);
			return -1;
		}
	}

	/**
	 * Asks the port map server which port it sees for a local port; 0 when it does not answer.
	 */
	public int natCheck(int port) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(port, getInetHostAddress());
			byte[] probe = "OPTIONS sip:a@m.c:5060 SIP/2.0".getBytes("UTF-8");
			DatagramPacket reply = sendProbingPackets(socket, new DatagramPacket(probe, probe.length, getPortmapia(), portmapPort), 2, 2000);
			if (reply == null)
				return 0;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply.getData(), reply.getOffset(), reply.getLength()));
			byte[] address = new byte[4];
			in.readFully(address);
			setExternalHostAddress(InetAddress.getByAddress(address).getHostAddress());
			return in.readInt();
		} catch (IOException e) {
			SipLogger.error("natCheck", e);
			return 0;
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	/**
	 * Sends the probe up to tries times and returns the first answer of at least 8 bytes that comes
	 * within timeout ms of a send, or null.
	 */
	public static DatagramPacket sendProbingPackets(DatagramSocket socket, DatagramPacket probe, int tries, int timeout) throws IOException {
		socket.setSoTimeout(timeout);
		for (int i = 0; i < tries; i++) {
			new SendProbingPacketsTask(probe, socket).run();
			DatagramPacket reply = new DatagramPacket(new byte[512], 512);
			try {
				socket.receive(reply);
			} catch (SocketTimeoutException e) {
				continue;
			}
			if (reply.getLength() >= 8)
				return reply;
		}
		return null;
	}

	public static DatagramPacket cloneDatagramPacket(DatagramPacket packet) {
		byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
		return new DatagramPacket(data, data.length, packet.getSocketAddress());
	}

	public Properties getAddressInfo() {
		Properties p = new Properties();
		p.setProperty("LOCALADDRESS", "" + localAddress);
		p.setProperty("EXTERNALADDRESS", "" + externalHostAddress);
		p.setProperty("SIPPORT", localSipPort + "/" + externalSipPort);
		p.setProperty("RTPPORT", localRtpPort + "/" + externalRtpPort);
		p.setProperty("SYMMETRICNAT", "" + symetricNat);
		return p;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public String getHostAddress() {
		return localAddress;
	}

	public InetAddress getInetHostAddress() throws UnknownHostException {
		return InetAddress.getByName(localAddress);
	}

	public InetAddress getPortmapia() throws UnknownHostException {
		return InetAddress.getByName(portmapper);
	}

	public int getPortmapPort() {
		return portmapPort;
	}

	public int getLocalSipPort() {
		return localSipPort;
	}

	public void setLocalSipPort(int localSipPort) {
		this.localSipPort = localSipPort;
	}

	public int getLocalRtpPort() {
		return localRtpPort;
	}

	public void setLocalRtpPort(int localRtpPort) {
		this.localRtpPort = localRtpPort;
	}

	public int getExternalSipPort() {
		return externalSipPort;
	}

	public void setExternalSipPort(int externalSipPort) {
		this.externalSipPort = externalSipPort;
	}

	public int getExternalRtpPort() {
		return externalRtpPort;
	}

	public void setExternalRtpPort(int externalRtpPort) {
		this.externalRtpPort = externalRtpPort;
	}

	public String getExternalHostAddress() {
		return externalHostAddress;
	}

	public void setExternalHostAddress(String externalHostAddress) {
		this.externalHostAddress = externalHostAddress;
	}

	public boolean isSymetricNat() {
		return symetricNat;
	}

	public void setSymetricNat(boolean symetricNat) {
		this.symetricNat = symetricNat;
	}
}
