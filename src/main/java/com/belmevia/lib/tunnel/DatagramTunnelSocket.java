package com.belmevia.lib.tunnel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A UDP socket whose datagrams go through the UDP-over-TCP tunnel while a tunnel is connected,
 * and straight over UDP otherwise.
 */
public class DatagramTunnelSocket extends DatagramSocket {

	public DatagramTunnelSocket(int port, InetAddress localAddress) throws SocketException {
		super(port, localAddress);
	}

	protected static AndroidUDPTunnelConnection connectedTunnel() {
		AndroidUDPTunnelConnection tunnel = AndroidUDPTunnelConnection.instance();
		return tunnel != null && tunnel.isConnected() ? tunnel : null;
	}

	@Override
	public void send(DatagramPacket p) throws IOException {
		AndroidUDPTunnelConnection tunnel = connectedTunnel();
		if (tunnel == null) {
			super.send(p);
			return;
		}
		byte[] data = Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());
		tunnel.send(data, data.length, new InetSocketAddress(getLocalAddress(), getLocalPort()), (InetSocketAddress) p.getSocketAddress());
	}

	/**
	 * Through the tunnel, a read that gets nothing within a set socket timeout throws
	 * SocketTimeoutException, as a plain socket does; without a timeout it reads on while the tunnel
	 * stays connected.
	 */
	@Override
	public synchronized void receive(DatagramPacket p) throws IOException {
		AndroidUDPTunnelConnection tunnel;
		while ((tunnel = connectedTunnel()) != null) {
			AndroidUDPTunnelConnection.DataPacket packet = tunnel.receive(ByteBuffer.allocate(p.getData().length - p.getOffset()), getLocalPort(), getSoTimeout());
			if (packet != null && packet.getData() != null) {
				int length = Math.min(packet.getData().length, p.getData().length - p.getOffset());
				System.arraycopy(packet.getData(), 0, p.getData(), p.getOffset(), length);
				p.setLength(length);
				p.setSocketAddress(packet.getSrcAddress());
				return;
			}
			if (getSoTimeout() > 0)
				throw new SocketTimeoutException("no datagram from the tunnel");
		}
		super.receive(p);
	}
}
