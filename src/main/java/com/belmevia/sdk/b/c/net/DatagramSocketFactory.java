/*
 * Creates UDP sockets on a given local address and port as DatagramTunnelSocket instances,
 * returned under the plain DatagramSocket type, with address reuse set from the caller's flag.
 */
package com.belmevia.sdk.b.c.net;

import com.telnevex.logger.SipLogger;
import com.belmevia.lib.tunnel.DatagramTunnelSocket;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class DatagramSocketFactory {

	/**
	 * Unpacks the address and port from the holder; a null holder throws NullPointerException.
	 */
	public static DatagramSocket createDatagramSocket(final InetAddressAndPort rpc, final boolean reuseAddress) throws SocketException{
		return createDatagramSocket(rpc.address, rpc.port, reuseAddress);
	}
	
	
	public static DatagramSocket createDatagramSocket(final InetAddress localAddress, int localPort, final boolean reuseAddress) throws SocketException{
		SipLogger.debug("createDatagramSocket: " + localAddress + " / " + localPort);
		final DatagramSocket sock = new DatagramTunnelSocket(localPort, localAddress);

		sock.setReuseAddress(reuseAddress);

	    return sock;
	}	
}
