/*
 * Picks a free UDP port for a local address by probing random candidates from a port range. One
 * shared instance, obtained through getInstance, serves all callers, and its public methods are
 * synchronized on it so concurrent searches do not interleave. findAvailablePort draws 30
 * candidates, skips any in the caller's excluded set, shuffles them and tests each with
 * isPortAvailable, which binds and at once closes a throwaway UDP socket. reset only clears the
 * two address-to-port maps.
 */
package com.belmevia.sdk.b.c.net;

import com.telnevex.logger.SipLogger;
import com.belmevia.sdk.sip.AndroidSipAddressManager.TunnelFlag;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;

/**
 * Thread-safe method for requesting available ports
 *
 */
public class AvailablePortFinder {
    
    private static final AvailablePortFinder INSTANCE = new AvailablePortFinder();

    private Map<InetAddress, Integer> boundPorts = new HashMap<InetAddress, Integer>();
    private Map<InetAddress, Integer> reservedPorts = new HashMap<InetAddress, Integer>();

    private AvailablePortFinder() {
    }
    
    public static AvailablePortFinder getInstance() {
        return INSTANCE;
    }
    
    public synchronized void reset() {
        reservedPorts.clear();
        boundPorts.clear();
    }

    /**
     * portRangeMax must be greater than portRangeMin, because Random.nextInt rejects a bound of
     * zero or less with IllegalArgumentException; the upper bound itself is never drawn.
     */
    public synchronized int findAvailablePort(final InetAddress inetAddress, int portRangeMin, int portRangeMax, Set<Integer> reservedPorts, TunnelFlag flag)
    		throws NoSuchElementException {
    	ArrayList<Integer> internalList = new ArrayList<Integer>(30);
    	Random rand = new Random();
    	for(int i = 0; i < 30; ++i){
            // For 5000 and 5010, nextInt(10) yields 0 to 9, so candidates are 5000 to 5009; draws
            // can repeat, so the list may hold the same port twice.
            int port = rand.nextInt(portRangeMax - portRangeMin) + portRangeMin;
        	if(reservedPorts != null && reservedPorts.contains(port))
        		continue;
        	
        	internalList.add(port);
    	}
    	
    	Collections.shuffle(internalList);
    	
    	for(Integer i : internalList){
    		if(isPortAvailable(i, inetAddress)){    			
    			return i;
    		}
    		// When a tunnel flag is given and disabled, the search gives up with -1 after the
    		// first busy port instead of trying the rest.
    		if(flag != null && flag.getEnabled() == false)
    			return -1;
    		
    	}
    	// Reached when every candidate was busy, or when all 30 draws were in the excluded set and
    	// the list is empty.
    	throw new NoSuchElementException(
                "Could not find an available port "
                +"within port range.");
    }

    private boolean isPortAvailable(int port, InetAddress inetAddress)  {
    	try {
            DatagramSocket datagramSocket = new DatagramSocket(null);
            try {
                // Reuse address must be set before bind to take effect; a bind failure surfaces as
                // an IOException and marks the port busy.
                datagramSocket.setReuseAddress(true);
                datagramSocket.bind(new InetSocketAddress(inetAddress, port));
            } finally {
                datagramSocket.close();
            }

            return true;
        } catch (IOException ex) {}

        SipLogger.d("AvailablePortFinder.available() - port not available: %d, address: %s", port, inetAddress);
        return false;

    }

}
