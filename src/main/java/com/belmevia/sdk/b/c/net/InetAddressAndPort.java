/*
 * Mutable holder that pairs an InetAddress with a port number and has a readable toString for
 * logging.
 */
package com.belmevia.sdk.b.c.net;

import java.net.InetAddress;

public class InetAddressAndPort {
    
	public InetAddress address;
	public int port; 
	
	public InetAddressAndPort(InetAddress address, int port){
		this.address = address;
		this.port = port;
	}
	
	@Override
	public String toString(){
		return "InetAddressAndPort{address=" + address + ", port=" + port + "}";
	}
}
