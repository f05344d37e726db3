/*
 * Finds UPnP internet gateway devices on the local network using SSDP. upnpDiscover opens a UDP
 * socket, starts a UPNPReceiver thread on it and multicasts an M-SEARCH. The receiver turns each
 * reply into a UPNPDevice, stores it in the devices map keyed by USN, and notifies anyone waiting
 * on that map. waitForDevice blocks on the same map's monitor, and getDeviceList copies the map
 * under that lock. main shows the expected order: discover, wait, then query each device through
 * UPNPCommands.
 */
package com.telnevex.lib.upnp;

import com.telnevex.logger.SipLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

public class UPNPClient
{
    public static final int UPNP_PORT = 1900;
    public static final String UPNP_MCASTADDR = "239.255.255.250";
    /**
     * Keyed by USN, so a device answering several times is stored once and the list comes out in
     * USN order. The map also serves as the lock and the wait/notify monitor.
     */
    protected TreeMap<String, UPNPDevice> devices = null;

    /**
     * Socket receive timeout in seconds; after this long with no packet, the receiver stops and
     * closes the socket.
     */
    protected int timeout = 10; /* seconds */
    protected DatagramSocket socket = null;
    protected UPNPReceiver receiver = null;

    public class UPNPReceiver implements Runnable
    {
        protected DatagramSocket socket = null;
        /**
         * One buffer is reused for every packet, so each packet is parsed into a UPNPDevice before
         * the next receive overwrites it.
         */
        protected byte[] buffer = null;
        protected boolean active = true;

        public UPNPReceiver( final DatagramSocket socket )
        {
            this.socket = socket;
            this.buffer = new byte[ 8192 ];
        }

        @Override
        public void run()
        {
            DatagramPacket pkt = null;

            while ( this.active )
            {
                pkt = new DatagramPacket( this.buffer, this.buffer.length );

                try
                {
                    this.socket.receive( pkt );

                    try
                    {
                        // Replies that UPNPDevice rejects with InvalidDeviceException are skipped
                        // without stopping the loop.
                        final UPNPDevice d = new UPNPDevice(pkt);

                        synchronized (UPNPClient.this.devices)
                        {
                            // Only the first reply for a USN is kept; later replies from the same
                            // device are dropped.
                            if (UPNPClient.this.devices.get(d.getUsn()) == null)
                            {
                                SipLogger.debug("Adding Device : " + d.getUsn());
                                UPNPClient.this.devices.put(d.getUsn(), d);
                                // notify wakes at most one thread blocked in waitForDevice.
                                UPNPClient.this.devices.notify();
                            }
                        }
                    }
                    catch ( final UPNPDevice.InvalidDeviceException e )
                    {
                        /*
                         * Not a usable device response; ignore it.
                         */
                    }
                }
                catch ( final SocketTimeoutException e )
                {
                    SipLogger.debug( "Timeout" );
                    // A timeout is the normal end of discovery: the loop exits and the socket is
                    // closed after it.
                    this.active = false;
                }
                catch ( final IOException e )
                {
                    /*
                     * Receive errors are ignored; the loop keeps running
                     * while active.
                     */
                }
            }

            this.socket.close();
            SipLogger.debug( "Terminate UPNPReceiver()" );
        }

        public void stopProcessing()
        {
            // Clearing active alone would leave the thread blocked in receive. Shortening the
            // timeout to 10 ms makes receive throw SocketTimeoutException soon, so the loop can
            // exit.
            this.active = false;
            try
            {
                this.socket.setSoTimeout( 10 );
            }
            catch ( final SocketException e )
            {
            } 
        }
    }

    public UPNPClient()
    {
        super();

        this.devices = new TreeMap();
    }


    /**
     * Sends an SSDP M-SEARCH for internet gateway devices.
     */
    public boolean upnpDiscover()
    {
        final String[] searchTargets = { "urn:schemas-upnp-org:device:InternetGatewayDevice:1" };

        try
        {
            /*
             * Create socket on an ephemeral port. Set socket timeout. Start
             * thread to receive packets
             */
            this.socket = new DatagramSocket();
            // Bounds each receive, so the receiver thread ends on its own after timeout seconds of
            // silence.
            this.socket.setSoTimeout( this.timeout * 1000 );
            this.receiver = new UPNPReceiver( this.socket );
            // Replies come back to this same ephemeral-port socket, which the receiver thread
            // reads.
            new Thread( this.receiver ).start( );

            for (int j = 0; j < searchTargets.length; j++)
            {
                // The MX: 3 header lets devices spread their answers over up to 3 seconds, well
                // inside the 10-second receive timeout.
                final String datas =
                            "M-SEARCH * HTTP/1.1\r\n" + "HOST: 239.255.255.250:1900\r\n"
                                + "ST: %s\r\n" + "MAN: \"ssdp:discover\"\r\n"
                                + "MX: 3\r\n" + "\r\n";

                // replaceAll treats "%s" as a regex, but it holds no special characters, so this
                // simply puts the search target into the ST line.
                final byte buffer[] = datas.replaceAll("%s", searchTargets[j]).getBytes();

                final DatagramPacket dp = new DatagramPacket(buffer, buffer.length,
                                                             new InetSocketAddress(UPNP_MCASTADDR, UPNP_PORT));

                this.socket.send(dp);
            }

            // True only means the searches were sent. Any exception gives false, possibly after
            // the receiver thread has already started.
            return true;
        }
        catch ( final Exception e )
        {
        }

        return false;
    }

    /**
     * 
     * Wait tmo milliseconds until a device has been found.
     * If afterwards the list of devices isn't empty the
     * return value will be 'true'
     * 
     * @param tmo timeout in milliseconds
     */
    public boolean waitForDevice( final long tmo )
    {
        try 
        {
            synchronized( devices )
            {
                // Returns on the first notify or after tmo ms; a tmo of 0 waits until notified. A
                // device stored before this wait began sends no wake-up, but the emptiness check
                // still reports it once the wait ends.
                devices.wait( tmo );
                
                return !this.devices.isEmpty();
            }
        } catch (final InterruptedException e) 
        {
        }
        
        // An interrupt ends the wait early, and the current state of the map is reported.
        return !this.devices.isEmpty();
    }
    
    public LinkedList<UPNPDevice> getDeviceList()
    {
    	synchronized( devices )
    	{
        // The copy is taken under the lock, so callers can iterate it while the receiver keeps
        // adding.
        return new LinkedList(this.devices.values());
    	}
    }

    public int numDevices()
    {
        // Read without the lock, so the count can change right after it is returned.
        return this.devices.size();
    }


    public static void main( final String[] args )
    {
        final UPNPClient u = new UPNPClient();

        u.upnpDiscover();
        
        if ( u.waitForDevice(10000) )
        {
            final LinkedList<UPNPDevice> l = u.getDeviceList();
                
            for ( final UPNPDevice d : l )
            {
                if ( d.retrieveDeviceDescription() )
                {
                    d.printDeviceInfo();
                    
                    System.out.println("NewExternalIPAddress : " + UPNPCommands.getExternalIPAddress(d));
                    
                    UPNPCommands.addPortMapping(d, 2020, 2020, "192.168.40.51", null, "UDP");
                    
                    final int cnt = UPNPCommands.getPortMappingNumberOfEntries(d);
                    
                    System.out.println("Number of Mappings : " + cnt);
                    
                    int i=0;
                    
                    while ( true )
                    {
                        // Indexes are walked from 0 until getGenericPortMappingEntry returns null,
                        // which happens on an error reply or no reply.
                        final TreeMap<String,String> m = UPNPCommands.getGenericPortMappingEntry( d, i++ );
                        
                        if ( m != null )
                        {
                            final Set<String> keys = m.keySet();
                            
                            for ( final String key : keys )
                                System.out.println("Mapping : " + key + " = " + m.get(key));
                        }
                        else
                            break;
                            
                    }
                }
            }
        }
        
    }
}
