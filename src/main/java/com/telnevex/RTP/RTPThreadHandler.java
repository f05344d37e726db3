/*
 * Carries one session's RTP media over UDP, using either a DatagramTunnelSocket or a
 * DatagramChannel, as picked by a static flag at construction. The constructor binds the local
 * port and picks a random starting sequence number and timestamp. sendPacket prepends a 12-byte
 * RTP header and sends to the receiver address, or to every audio peer while peer checking is on.
 * run blocks in a receive loop that measures the data rate, may take the send destination from
 * incoming traffic, decides between a direct peer and the relay, and hands valid packets to the
 * session. receiverAddress, receiverPort and the packet counters are shared by the sending caller,
 * the receive thread and the ConnectionStatus thread.
 */
package com.telnevex.RTP;

import com.telnevex.RTP.Packets.RTPPacket;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.belmevia.lib.tunnel.DatagramTunnelSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.util.Properties;
import java.util.Random;

/**
 * Sends and receives the RTP packets of a session
 */
public class RTPThreadHandler implements Runnable {   
	
	// --------------------------------------------------------------
	protected static final int MAX_DATAGRAMSIZE = 8192;

	// --------------------------------------------------------------
	private InetAddress receiverAddress=null;
	/**
	 * -1 means no destination yet; it is set by setReceiver, by the first received datagram when
	 * peer checking is off, or by a confirmed peer.
	 */
	private int receiverPort=-1;
	private Session sess;
	private Random RandomNumGenerator = new Random();


	/**
	 * Only the low 8 bits of a random int are kept, so the offset is 0..255; e.g. 0x1234ABCD gives
	 * 0xCD = 205.
	 */
	public final short RandomOffset  = (short)Math.abs(RandomNumGenerator.nextInt()&0xFF);

	/**
	 * Fixed RTP header: one byte V/P/X/CC, one byte M/PT, two bytes sequence, four bytes
	 * timestamp, four bytes SSRC.
	 */
	public final int RTP_PACKET_HEADER_LENGTH=12;
	
	private int localPort=-1;
	/**
	 * Only used to log a switch between sending each packet once and twice.
	 */
	protected int sendMode=0; // 0 = single packet mode, 1 = double packet mode
	/**
	 * Reset when the receive loop starts and counted before validation, so invalid datagrams count
	 * too.
	 */
	protected int packetsReceived=0; // used by connection status
	protected int packetsSent=0; // used by connection status
	/**
	 * Base of the sent timestamp, which advances 160 per sendPacket call.
	 */
	protected long initialTimeStamp=0;

	// RTP Header
	byte[] VPXCC = new byte[]{(byte)0x80};
	/**
	 * Refilled from the session payload type before every send.
	 */
	byte[] M_PT = new byte[1];
	
	/**
	 * Incremented once per sendPacket call and written as two header bytes.
	 */
	long sequence_number=0;
	/**
	 * The constructor value is overwritten on the first send by the interpolated timestamp.
	 */
	long timestamp=0;

	/**
	 * Only one of these two transports is opened, whichever useDatagramChannel named at
	 * construction.
	 */
	private DatagramSocket datagramSocket=null;
	private DatagramChannel datagramChannel=null;
	
	/**
	 * Limits the send debug dump to the first three packets.
	 */
	private int firstSendPackets=0;
	/**
	 * Cleared by close so a pending ConnectionStatus report is skipped.
	 */
	private boolean active=true;
	
	
	/**
	 * Static and shared by all handlers; every method picks the transport by its current value, so
	 * it must not change while a handler is open.
	 */
	private static boolean useDatagramChannel = false;
		
	/**
	 * Binds the local transport to address and port; any socket or I/O failure is logged and
	 * rethrown as IllegalStateException, so a handler never exists without an open transport.
	 */
	RTPThreadHandler(Session sess, int port,String address)
	{		
		 // use random value for initial timestamp
		 initialTimeStamp = RandomOffset;
		 this.sess = sess;
		 this.localPort = port;
		 
		 try{
			 // Default destination used until a real receiver is known; it stays null if the local
			 // host cannot be resolved.
			 receiverAddress = InetAddress.getLocalHost();		
			 
		} catch (UnknownHostException e2) {
		}
		
		// Starting sequence is 0..255, raised below 50 by 50, so it lands in 50..255; e.g. 20
		// becomes 70.
		sequence_number = (Math.abs((new Random()).nextInt())&0xFF);
		
		// start with at least 50
		if(sequence_number<50)
		  sequence_number+=50;
		
		// init timestamp
		timestamp = sess.CurrentTime() + RandomOffset;

		Session.outprintln("RTP Session SSRC: " + Long.toHexString(sess.SSRC));
		Session.outprintln(" Starting Seq: " + sequence_number);
		
		try {
			
			// The flag read here must match the one later read by sendPacket, isClosed and close.
			if(!useDatagramChannel){
						
				// Open DatagramSocket
				datagramSocket = new DatagramTunnelSocket (port, InetAddress.getByName(address));

				// set receive buffer to max datagram size
				datagramSocket.setReceiveBufferSize(MAX_DATAGRAMSIZE);
			}else{
				SipLogger.debug("Using DatagrammChannel!");
				datagramChannel = DatagramChannel.open();			
				// Binding the channel's socket makes it receive on the same address and port as
				// the socket variant.
				datagramChannel.socket().bind(new InetSocketAddress(InetAddress.getByName(address), port));
				datagramChannel.socket().setReceiveBufferSize(MAX_DATAGRAMSIZE);
			}
			
		} catch (SocketException e) {
			
			SipLogger.error("RTPThreadHandler",e);			
			// Failure is not retried; the caller gets an unchecked exception.
			throw new IllegalStateException(e);
		} catch (IOException e) {
				
			SipLogger.error("RTPThreadHandler",e);				
			throw new IllegalStateException(e);
		}		
	}
	
	/**
	 * True once a destination port has been set by any of the paths that set receiverPort.
	 */
	public boolean hasReceiver(){
		return receiverPort!=-1;
	}

	// --------------------------------------------------------------		
	public void setReceiver(InetAddress addr, int port){

		// addr must not be null, since getHostAddress is called on it before it is stored.
		SipLogger.debug("setReceiver : "+addr.getHostAddress() +" / "+port);
		
		receiverAddress = addr;
		receiverPort    = port;

		Session.outprintln("Successfully openned local port " + localPort);		
	}
	
	
	/**
	 * Returns 1 when the packet was sent or skipped because the session or transport is closed,
	 * and 0 only after an exception has been reported to the session. The timestamp is
	 * packetsSent*160+initialTimeStamp, e.g. 3 packets sent and offset 205 give 685.
	 */
	public int sendPacket(byte[] buffer){
					
		// An inactive session sends nothing and changes no counters.
		if(!sess.isActive()){			
			return 1;
		}
		
		if(!useDatagramChannel){
			if(datagramSocket.isClosed())
			  return 1;
		}else{
			if(!datagramChannel.isOpen())
			  return 1;
		}
				 
        // ---- build packet header ----
        //Marker Bit Payloadtype
        M_PT[0] = sess.getPayloadType();
        
        // interpolate timestamp: use send count for this and calc based on timer intervals
        timestamp = packetsSent*160+initialTimeStamp;

        // Timestamp and SSRC use four bytes and the sequence number two, matching the header
        // layout below.
        byte[] timeStamp = PacketUtils.LongToBytes((timestamp) , 4);
        byte[] sequenceNumber = PacketUtils.LongToBytes((sequence_number) , 2);
        byte[] sSSRC = PacketUtils.LongToBytes(sess.SSRC, 4);
        
        //build packet
        ByteArrayOutputStream rtpPacket = new ByteArrayOutputStream(RTP_PACKET_HEADER_LENGTH+buffer.length);		
		// The write order is the wire order; 0x80 means version 2, no padding, no extension and no
		// CSRC.
		try {

			rtpPacket.write(VPXCC);
			rtpPacket.write(M_PT);
			rtpPacket.write(sequenceNumber);
			rtpPacket.write(timeStamp);
			rtpPacket.write(sSSRC);
			rtpPacket.write(buffer);

			// send packet			
			byte[] data = rtpPacket.toByteArray();											 

			// Logs only the first three sent packets; data[1] is the marker and payload type byte.
			if(firstSendPackets<3){

				firstSendPackets++;

				// Dump infos for first packets

				SipLogger.debug("RTP Send: "+
						"Payload Type : "+data[1]+" / "+
						"Len : " + data.length +" / "+
						"seq : " + sequence_number);
			}

			// Advanced before the send, so a send that then fails still uses up a sequence number.
			sequence_number++;
			
			// While peers are being checked, the same packet goes to every audio peer, walking the
			// list from the last index down, and receiverAddress is ignored.
			if(sess.isCheckPeer()){
				
				for(int i=sess.getAudioPeers().size()-1; i>=0; i--){
					
					Session.RTPReceiver rec = (Session.RTPReceiver) sess.getAudioPeers().get(i);
									
					if(!useDatagramChannel){
					
						DatagramPacket dgp = new DatagramPacket(data, data.length, rec.getAddr(), rec.getPort());					
						datagramSocket.send(dgp);
						
					}else{
						
						ByteBuffer buf = ByteBuffer.wrap(data);
						
						// Send packet in DatagrammChannel
						int sendLen = datagramChannel.send(buf, new InetSocketAddress(rec.getAddr(), rec.getPort()));
						
						// A short send is only logged, never retried.
						if(sendLen<data.length){
							SipLogger.error("Error sending Datagramm : "+data.length+" / "+sendLen);
						}
					}
				}
				

				
			}else{

				// Holds the byte count from the last channel send so a short send can be detected.
				int sendSize=0;
				
				// Check connection speed
				if(sess.getAverageDropTime()<500){ // good connection
					
					// With an average drop time under 500 each packet is sent twice with the same
					// sequence number, so the receiver gets duplicates.
					if(sendMode==0) {
						SipLogger.debug("Use double packet mode : "+sess.getAverageDropTime());
					    sendMode = 1;					
					} 
					
					// Send packet twice...
					if(!useDatagramChannel){
						
						DatagramPacket dgp = new DatagramPacket(data, data.length, receiverAddress, receiverPort);    			
						datagramSocket.send(dgp);
						
						dgp = new DatagramPacket(data, data.length, receiverAddress, receiverPort);    			
						datagramSocket.send(dgp);
						
					}else{
						
						// Two separate wrappers are needed because send advances a buffer's
						// position, so reusing buf1 would send nothing the second time.
						ByteBuffer buf1 = ByteBuffer.wrap(data);
						ByteBuffer buf2 = ByteBuffer.wrap(data);						
						
						sendSize = datagramChannel.send(buf1, new InetSocketAddress(receiverAddress, receiverPort));
						if(sendSize<data.length){
							SipLogger.error("1:Error sending Datagramm : "+data.length+" / "+sendSize);
						}
						
						sendSize = datagramChannel.send(buf2, new InetSocketAddress(receiverAddress, receiverPort));
						if(sendSize<data.length){
							SipLogger.error("2:Error sending Datagramm : "+data.length+" / "+sendSize);
						}
					}									
				}else{

					// A drop time of 500 or more falls back to one datagram per packet.
					if(sendMode==1){
						SipLogger.debug("Use single packet mode : "+sess.getAverageDropTime());
						sendMode=0;
					}
					
				    // send only single packet
					if(!useDatagramChannel){
						
						DatagramPacket dgp = new DatagramPacket(data, data.length, receiverAddress, receiverPort);    			
						datagramSocket.send(dgp);
						
					}else{
												
						ByteBuffer buf = ByteBuffer.wrap(data);
						int sendLen = datagramChannel.send(buf, new InetSocketAddress(receiverAddress, receiverPort));
						if(sendLen<data.length){
							SipLogger.error("3:Error sending Datagramm : "+data.length+" / "+sendLen);
						}
					}					
				}
			}
			
			// Counted once per call even when sent twice or to several peers, so the timestamp
			// still moves 160 per call.
			packetsSent++;

			// Updates the session's own sender statistics; OctetCount adds the payload length
			// only, not the 12 header bytes.
			sess.getMySource().ActiveSender = true;
			sess.tc = sess.CurrentTime();
			sess.TimeOfLastRTPSent = sess.tc;
			sess.PacketCount++;
			sess.OctetCount = sess.OctetCount + buffer.length;			
			
		} catch (Exception e) {	
			
			// Any failure, including sending on a socket closed meanwhile, notifies the session
			// and skips the statistics above.
			sess.notifyConnectionError();			
			return 0;
			
		} finally {
			try {
				// Closing a ByteArrayOutputStream has no effect, so the empty catch loses nothing.
				rtpPacket.close();
			} catch (IOException e) {
			}
		}

		return 1;
		
	}

    /**
     * Blocks until the session ends or the transport closes, so it is meant to run on its own
     * thread.
     */
    public void run() {
    	startRTPReceiver();
    }
    
	/**
	 * Receives RTP packets from the socket or channel, checks if they are valid and
	 * hands valid packets to the session, updating the statistics of the source.
	 * While peer checking is enabled, switches to the direct peer connection if
	 * packets from the peer keep arriving.
     */ 
	public void startRTPReceiver()   {
		// Display port information
        Session.outprintln("RTP Thread started ");
        // receiverAddress may still be the local-host default here.
        Session.outprintln("RTP Group: " + receiverAddress+"/"+localPort) ; 									

		// Both buffers are allocated once and reused; a datagram longer than 8192 bytes is cut
		// off.
		ByteBuffer remoteDataBuffer = ByteBuffer.allocate(MAX_DATAGRAMSIZE);
        
        byte[] remoteDataBytes = new byte[MAX_DATAGRAMSIZE];
        
        try {
        	
        	// Set Timeout for Peer Check
        	long rTimeOut = System.currentTimeMillis()+15*1000;
			// Set when peer checking is off, so the next datagram's source becomes the send
			// destination.
			boolean firstPeerDetect = false;

			InetAddress peerAddress=null;
			InetAddress foundPeerAddress=null;
			int peerPort=0;

			// Index 1 of the audio peer list holds the expected direct peer, so the list needs at
			// least two entries; only its address is compared, not its port.
			if(sess.isCheckPeer()==true){
				SipLogger.debug("PEER Checking enabled!");
				
				peerAddress = ((Session.RTPReceiver) sess.getAudioPeers().get(1)).getAddr();

				SipLogger.debug("PEER Addr : "+peerAddress);
				
			}else{
				// take the receiver from the first incoming packet
				firstPeerDetect=true;
			}
        	
        	// Gives ConnectionStatus a count for this receive run only.
        	packetsReceived=0; // reset counter
        	
        	long currentTime = System.currentTimeMillis(); // start of data rate measurement
			// Reports the connection status once, 7 seconds from now, on a separate thread.
			Thread statusCheck = new Thread( new ConnectionStatus(7));
			statusCheck.start();
	        
			// Start of the current 5-second data rate window, not the time of the next update.
			long nextDataRateUpdate= currentTime;
			long dataRateTemp=0;
			long lastPeerReceive=0;
			
			int dataRatePacketSize=0;
			// 0 while looking for the peer in the first 15 seconds, 1 during the 5-second check
			// that it is still sending.
			int checkPeerRun=0;
			int firstReceivedPackets=0;
			
			DatagramPacket remoteDataPacket=null;
			    
			// close() ends the loop: a blocking socket receive then throws SocketException,
			// handled at the bottom.
			while (sess.isActive() && !isClosed()) {
				 								
				if(!useDatagramChannel){
					// A fresh packet each pass restores the full length, which receive shrinks to
					// the size of the last datagram.
					remoteDataPacket = new DatagramPacket(remoteDataBytes, MAX_DATAGRAMSIZE);
				}else{
					((Buffer) remoteDataBuffer).clear();
				}
				
				InetSocketAddress sourceAddress=null;
				 
				try {				
					
					if(!useDatagramChannel){
						
						datagramSocket.receive(remoteDataPacket);

						sourceAddress = (InetSocketAddress)remoteDataPacket.getSocketAddress();
						
					}else{			
						
						sourceAddress = (InetSocketAddress)datagramChannel.receive(remoteDataBuffer);
					}
	
				} catch (ClosedChannelException e) {
					
					SipLogger.debug("Channel is closed!");
					// Continuing lets the loop condition see the closed transport and exit.
					continue;
				}
				 packetsReceived++;
				 
				 if(!useDatagramChannel){
					 // Eight bytes are added for the UDP header; IP headers are not counted.
					 dataRatePacketSize += remoteDataPacket.getLength()+8; // add udp header size
				 }else{
					 dataRatePacketSize += remoteDataBuffer.position()+8;
				 }

				// check data rate every 5 seconds
				if(System.currentTimeMillis()>nextDataRateUpdate+5000){
					
					// The window is over 5 s, so the divisor is at least 5. E.g. 9000 bytes over
					// 6.2 s gives 9000/6 = 1500 B/s, then 1500*8/1024 = 11 by long division,
					// stored as 11.0.
					dataRateTemp = dataRatePacketSize / ((System.currentTimeMillis()-nextDataRateUpdate)/1000);
					
					float rate = (dataRateTemp*8)/1024; // byte per second * 8 / 1024
					
					SipLogger.debug("Data Rate : " +rate+" KBit/s");
					
					sess.setDataRate(rate);
							
					// Reset data rate
					nextDataRateUpdate=System.currentTimeMillis();
					dataRatePacketSize=0;
				}

				// The first datagram's source is taken before it is validated, so a stray packet
				// can set the destination.
				if(firstPeerDetect){
					
					receiverAddress = sourceAddress.getAddress();
					receiverPort = sourceAddress.getPort();
					 
					SipLogger.debug("Receiver Address : "+receiverAddress.getHostAddress()+":"+receiverPort);
					
					firstPeerDetect=false;
				}
								
				 // These peer-check steps run only when a datagram arrives, so the deadlines are
				 // checked no more often than packets come in.
				 if(sess.isCheckPeer()){
								
			                    // During discovery, any packet from the expected peer address
			                    // counts, and the first one fixes the peer port.
			                    if(rTimeOut>System.currentTimeMillis()){
			                    	
			                        if (sourceAddress.getAddress().equals(peerAddress)) {
			                        	
			                        	if(foundPeerAddress==null){
			                        	
			                        		foundPeerAddress = sourceAddress.getAddress();
			                        		peerPort=sourceAddress.getPort();
			                        	
			                        		System.out.println("Found PEER!");
			               
			                        		SipLogger.debug("PEER Address : "+receiverAddress.getHostAddress()+":"+receiverPort);
			                        	}
			                        	
			                        	// remember last packet from peer
			                        	lastPeerReceive = System.currentTimeMillis();			                        
			                        }
			                    }

				                // When discovery ends with a peer found, a 5-second check starts;
				                // with none found, checking stops and the relay stays the
				                // receiver.
				                if(rTimeOut<System.currentTimeMillis()){
				                	
									if(checkPeerRun==0 && foundPeerAddress!=null){
										
										SipLogger.debug("Validate PEER connection!");
				    
										// wait 5 seconds max
										rTimeOut = System.currentTimeMillis()+5*1000;
										
										checkPeerRun=1;
										
									}else if(checkPeerRun==0){	
										
				                        sess.setCheckPeer(false);
				                    
										SipLogger.debug("No PEER, using relay connection");
									}else{
										// After the check, the peer is kept only if it sent within
										// the last second; otherwise the relay connection is kept.
										if((System.currentTimeMillis()-lastPeerReceive)>1000)
										{
					                        sess.setCheckPeer(false);
					                    
											SipLogger.debug("No PEER, using relay connection");
											
										}else{
																							
											SipLogger.debug("Found PEER, terminating relay connection");

											// Set Peer as main receiver
											receiverAddress = foundPeerAddress;
											// From now on sendPacket sends to the peer port
											// recorded on the first match.
											receiverPort = peerPort;
											
											// Turning checking off makes sendPacket use
											// receiverAddress instead of the audio peer list.
											sess.setCheckPeer(false);	
										}
									}
		                        }
			         }
				 
				 byte[] rtpPacketBytes=null;
				 
				 // Copies exactly the received length out of the shared buffer so the reused
				 // buffer can be overwritten next pass.
				 if(!useDatagramChannel){
				 
					 // Generate Receive buffer with size of the packet
					 rtpPacketBytes = new byte[remoteDataPacket.getLength()];
					 // Copy packet to receive buffer
					 byte[] temp = remoteDataPacket.getData();
					 System.arraycopy(temp, 0, rtpPacketBytes, 0, remoteDataPacket.getLength());
					
				 }else{
					 
					 // After receive the position equals the bytes read; flip then lets get copy
					 // exactly those bytes.
					 rtpPacketBytes = new byte[remoteDataBuffer.position()];
					 
					 ((Buffer) remoteDataBuffer).flip();
					                     
					 remoteDataBuffer.get(rtpPacketBytes);
				 }


				 // Datagrams shorter than the fixed header are dropped before any header byte is
				 // read.
				 if(rtpPacketBytes.length<RTP_PACKET_HEADER_LENGTH){
					 SipLogger.debug("RTP Receiver: Bad RTP Packet received");
					 SipLogger.debug("From : "+ sourceAddress.getAddress() +"/"+sourceAddress.getPort() +"\n"+
							 		 "Length : "+rtpPacketBytes.length);
					 continue;
				 }

				 // Process received  packet
				 if(validateRTPPacketHeader(rtpPacketBytes))
				 //process incoming data
				 {
					 		 
					 // Still includes the marker bit in its high bit.
					 byte type = rtpPacketBytes[1];
					 // Big-endian fields; timestamp and SSRC are masked to unsigned 32-bit, e.g.
					 // sequence bytes 0x01 0x2C give 300.
					 long seq = (rtpPacketBytes[2] & 0xFF) << 8 | (int) (rtpPacketBytes[3] & 0xFF);
					 long ts = ((rtpPacketBytes[4] & 0xFF) << 24 | (rtpPacketBytes[5] & 0xFF) << 16 | (rtpPacketBytes[6] & 0xFF) << 8 | (rtpPacketBytes[7] & 0xFF)) & 0xFFFFFFFFL;
					 long SoCID = ((rtpPacketBytes[8] & 0xFF) << 24 | (rtpPacketBytes[9] & 0xFF) << 16 | (rtpPacketBytes[10] & 0xFF) << 8 | (rtpPacketBytes[11] & 0xFF)) & 0xFFFFFFFFL;
		
					 if(firstReceivedPackets<3){
			
						 firstReceivedPackets++;
						 
						 // Dump infos for first packets
						 
						 SipLogger.debug("RTP: First Packet : " + rtpPacketBytes.length);
						 SipLogger.debug("RTP (");
						 SipLogger.debug("ssrc=0x" + Long.toHexString(SoCID) + "\tts=" + ts +
								 "\tseq=" + seq + "\tpt=" + type);
						 SipLogger.debug("Address : "+sourceAddress.getAddress().getHostAddress()+":"+sourceAddress.getPort());
						 SipLogger.debug(")");
					 }
					 
					 // display Packet infos
					 Session.outprintln("RTP (");
					 Session.outprintln("ssrc=0x" + Long.toHexString(SoCID) + "\tts=" + ts +
								"\tseq=" + seq + "\tpt=" + type);
					 Session.outprintln(")");
					 
		
					 // The payload is taken from offset 12, since CSRC lists and header extensions
					 // are not parsed.
					 RTPPacket rtpRecPacket = new RTPPacket();
						
					 rtpRecPacket.CSRCCount = 0; 
					 rtpRecPacket.SequenceNumber = seq;
					 rtpRecPacket.TimeStamp = ts;
					 rtpRecPacket.SSRC = SoCID;

					 // get data from packet
					 byte[] data = new byte[rtpPacketBytes.length-RTP_PACKET_HEADER_LENGTH];
					             
					 for(int i=0;i<data.length;i++)
						 data[i]=rtpPacketBytes[i+RTP_PACKET_HEADER_LENGTH];

					 rtpRecPacket.data = data;

					 // Packets carrying this session's own SSRC are not passed on but still update
					 // the source statistics below.
					 if(SoCID != sess.SSRC)
						 sess.postAction(rtpRecPacket);
					
					 Source s = sess.getSource(SoCID);
					 s.ActiveSender = true;
		
					 sess.tc = sess.CurrentTime();
					 s.TimeOfLastRTPArrival = sess.tc;
					 s.updateSeq(seq);
					 // The first packet from a source fixes its base sequence number.
					 if(s.NoOfRTPPacketsRcvd == 0)
							s.base_seq = seq;
					 s.NoOfRTPPacketsRcvd ++;

				 }else if(((rtpPacketBytes[1]&0x7F)==13) || ((rtpPacketBytes[1]&0x7F)==(byte)19)){
					 
					 // Payload types 13 and 19 are treated as comfort noise and dropped without
					 // error.
					 SipLogger.debug("Got CN Packet!");
					 
				 }else { 
					 
					 // Reached for a wrong version or an unexpected payload type; the packet is
					 // dropped.
					 SipLogger.debug("RTP Receiver: Bad RTP Packet received");
					 SipLogger.debug("From : "+ sourceAddress.getAddress() +"/"+sourceAddress.getPort() +"\n"+
							 		 "Length : "+rtpPacketBytes.length+"\n"+
							 		 " Payload Type : "+(rtpPacketBytes[1]&0x7F)+"\n"+
							 		 " expected Payload Type : "+sess.getPayloadType());

				 }
			}
		}  
        catch (SocketException ex) {
        	// Closing the socket ends the loop this way, so it is an error only if the session is
        	// still active.
        	SipLogger.debug("Incoming RTP Stream Terminated");
        	if(sess.isActive()){
        		SipLogger.error("startRTPReceiver",ex);
        		sess.notifyConnectionError();
        	}
        }catch (Exception ex) {
        	SipLogger.error("startRTPReceiver",ex);
        	sess.notifyConnectionError();
        }       
	}
	
	
	/**
	 * Reports the state of whichever transport the flag names.
	 */
	protected boolean isClosed(){
		
		if(!useDatagramChannel){
			return datagramSocket.isClosed();
		}else{
			return !datagramChannel.isOpen();
		}
	}
	
	
	/**
	 * RTP Header Check for Receiving Packets
	 */
	public boolean validateRTPPacketHeader(byte[] packet){
		
		// A packet is valid only if both checks pass.
		boolean headerMatch = false;
		boolean payloadMatch = false;
		
		if(packet==null || packet.length<RTP_PACKET_HEADER_LENGTH){
			return false;
		}
		
		// The top two bits of the first byte must be version 2.
		if(((packet[0]&0xC0)>>6)==(0x02)){
			headerMatch = true;
		}
		
		// The marker bit is masked off, so 0x80 matches payload type 0.
		if(((packet[1]&0x7F)==sess.getPayloadType())){
			payloadMatch = true;				
		}				
		
		return headerMatch && payloadMatch;
	}
	
	/** 
	 * Define a test message that will be used to test
	 * connectivity with the Session.
	 * In this example, a simple String messages is sent
	 */
	public int sendTestPacket(String testMessage)
	{
		// Uses the platform default charset; the bytes go out as an ordinary RTP payload.
		byte[] buffer = testMessage.getBytes();

		Session.outprintln("Sending RTP Packet from : " + receiverPort);
		// The send result is ignored, so this always returns 1 after the one-second wait.
		sendPacket(buffer);
	
		// Small delay to allow for send to occur 
		try {
		Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		
		return 1;
	}
	
	/**
	 * Clears active first so a pending status report is dropped; closing the transport also ends
	 * the blocking receive loop.
	 */
	public void close(){
		
		SipLogger.debug("RTPThreadHandler:close()");
		
		active = false;
		
		if(!useDatagramChannel){
			
			if(datagramSocket!=null && !datagramSocket.isClosed())
				try {
					datagramSocket.close();
				} catch (Exception e) {}
				
		}else{
			
			if(datagramChannel!=null && datagramChannel.isOpen())
				try {
					datagramChannel.close();
				} catch (Exception e) {}
		}
	}

	/**
	 * send connection status to application
	 * */
	public class ConnectionStatus implements Runnable{

		/**
		 * Delay before the single report, in seconds.
		 */
		protected int tmo;
		
		public ConnectionStatus(int tmo){
			this.tmo=tmo;
		}
		
		public void run() {

			try {
				// An interrupt only shortens the wait; the report is still sent if the handler is
				// active.
				Thread.sleep(tmo*1000);
			} catch (InterruptedException e) {}
			
			if(!active) return;
			
			Properties props = new Properties();
			props.setProperty("TYPE", "CONNECTIONSTATUS");
			props.setProperty("SENT",packetsSent+"");
			props.setProperty("RECEIVED",packetsReceived+"");
			
			// CONNECTED means at least one datagram arrived since the receive loop started, even
			// an invalid one.
			if (packetsReceived>0) {			
				props.setProperty("STATUS", "CONNECTED");
			}else{
				props.setProperty("STATUS", "ERROR");
			}

			AudioControl audioControl = new AudioControl();
			props.setProperty("AUDIO", audioControl.reportAudioDevicesToString());

			props.setProperty("ADDRESS", receiverAddress.getHostAddress());
			props.setProperty("PORT", "" + receiverPort);
			props.setProperty("PEERCHECKING", sess.isCheckPeer()?"YES":"NO");
			
			sess.notifyConnectionStatusInfo(props);
			
		} 	
	}

	/**
	 * Static, so the value applies to every handler.
	 */
	public static boolean isUseDatagramChannel() {
		return useDatagramChannel;
	}

	/**
	 * Takes effect for handlers constructed afterwards; changing it while a handler is open makes
	 * its methods use a transport that was never opened.
	 */
	public static void setUseDatagramChannel(boolean useDatagramChannel) {
		RTPThreadHandler.useDatagramChannel = useDatagramChannel;
	}
	
}
