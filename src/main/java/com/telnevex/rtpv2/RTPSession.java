/*
 * Runs one RTP media session over one or two RTPHandler sockets. It builds 12-byte RTP headers for
 * outgoing audio, video, video-status and retransmitted packets, and routes incoming packets by
 * payload type to the audio listener, the video handler or the retransmit logic. Setup order
 * matters: the constructor opens the primary handler, setSdp fills audioPeers and may create a
 * relay handler, and startSession starts a thread per handler plus a delayed status report. When
 * the SDP offers two audio addresses, a peer-checking phase uses both paths and later closes the
 * one not needed. Video sending is driven by the audio send loop, and all header builders share
 * the ts, seq and ss scratch arrays and the ssrc.
 */
package com.telnevex.rtpv2;

import com.telnevex.RTP.PacketUtils;
import com.telnevex.RTP.SessionListener;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.util.LOG;
import com.belmevia.lib.android.nativevideo.NativeVideo;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.lib.video.VideoHandler;
import com.belmevia.lib.xml.VStat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SessionDescription;

public class RTPSession
{
    /**
     * Cleared only by stopSession; once false, sendRTPPacket refuses to send and ConnectionStatus
     * skips its report.
     */
    protected boolean      active=true;

    protected String       localAddress=null;
    protected int          localPort = 0;

    protected RTPHandler   primaryRTPHandler      = null;
    protected RTPHandler   secondaryRTPHandler    = null;

    /**
     * Receives every sent video packet together with its picture id and part index;
     * handleRetransmitRequest later looks packets up in it by a 16-bit key.
     */
    protected RTPRetransmitBuffer retransmitBuffer = new RTPRetransmitBuffer();
    protected VideoHandler videoHandler = null;
    /**
     * When true, the first incoming video packet without a handler triggers startVideo; it becomes
     * false once a start attempt ends without a handler.
     */
    protected boolean      autoStartVideoHandler = true;

    /**
     * Audio payload type written into byte 1 of each audio header; setPayloadType also derives the
     * packet timing from it.
     */
    protected int          payloadType=0;     // G711
    protected int          payloadTypeVideo=99;
    /**
     * Shared by video-status and retry packets; incoming packets of this type are either
     * retransmit requests or status for the video handler.
     */
    protected int          payloadTypeVideoStatus=111;

    /**
     * Accumulated over a window of just over five seconds in receiveRTPPacket, then turned into
     * the dataRate figure and reset.
     */
    protected int          bytesReceived = 0;
    protected float        dataRate = 0;
    protected long         dataRateTimer = 0;

    /**
     * Bytes and start time of the current video-rate window; getVDRSent reads and restarts both.
     */
    protected long         videoBytesSent = 0;
    protected long         videoStartTime = 0;

    /**
     * Minimum gap in milliseconds between video-status packets; lastVideoStatus at 0 means status
     * timing has not begun yet.
     */
    protected long         videoStatusInterval = 1000L;
    protected long         lastVideoStatus = 0;

    /**
     * Reused for every audio packet, so sendRTPPacket builds and sends within one call; it holds
     * the 12-byte header plus at most 9988 payload bytes.
     */
    protected byte[]       outputBuffer = new byte[ 10000 ];
    /**
     * Scratch arrays for timestamp, sequence number and SSRC bytes, overwritten by each header
     * builder before it copies them into its packet.
     */
    byte                   ts[]         = new byte[4];
    byte                   seq[]        = new byte[2];
    byte                   ss[]         = new byte[4];

    /**
     * Defaults match payload type 0: 160 samples per 20 ms packet; samplesPerPacket is the audio
     * timestamp step.
     */
    protected int          samplesPerPacket=160;
    protected int          msPerPacket=20;

    protected int          packetsReceived = 0;
    protected int          packetsSent     = 0;
    protected int          videoPacketsSent= 0;


    /**
     * Count the first three audio and video packets, which are the only ones logged.
     */
    protected int          firstSendPackets = 0;
    protected int          firstSendVideoPackets = 0;

    /**
     * Chosen once in the constructor and placed in every outgoing header, audio and video alike.
     */
    protected long         ssrc = 0;
    /**
     * First header byte: the value 2 in the top two bits, with padding, extension and CSRC count
     * all zero.
     */
    protected byte         VPXCC[] = { (byte) (( 0x02 << 6 ))  }; // Version (VP = 0, XC = 0, CC = 0)

    /**
     * Separate counters per stream kind; only the low two bytes go on the wire, and each counter
     * advances in its own sender.
     */
    protected long         sequenceNumber = 0;
    protected long         videoSequenceNumber = 0;
    protected long         videoStatusSequenceNumber = 0;
    protected long         videoRetrySequenceNumber = 0;

    /**
     * Random start of the audio timestamp; randomOffset lies in 0..255 because only the low eight
     * bits of a random int are kept.
     */
    protected long         initialTimeStamp=0;
    protected long         timestamp=0;
    protected Random       randomNumGenerator = new Random();
    protected final short  randomOffset =(short)Math.abs( (randomNumGenerator.nextInt() & 0xFF) );
    protected SessionDescription sdp = null;
    protected  LinkedList<SessionListener> sessionListener = new LinkedList<SessionListener>();

    /**
     * Audio addresses from the SDP in media order; with two or more, index 0 is used as the relay
     * and index 1 as the direct peer.
     */
    protected LinkedList<RTPReceiver> audioPeers = new LinkedList<RTPReceiver>();
    /**
     * checkPeer marks the probing phase, foundPeer is set when the primary handler reports a
     * remote address during it, validatePeer marks the extra five-second wait, and peerTimer is
     * the deadline checked by receiveRTPPacket.
     */
    protected boolean      checkPeer  = false;
    protected boolean      foundPeer  = false;
    protected boolean      validatePeer  = false;
    protected long         peerTimer = 0;

    /**
     * Receives audio packets; while it is null, receiveRTPPacket drops every packet, video
     * included.
     */
    protected RTPListener  rtpListener = null;

    public void setRTPListener( RTPListener l)
    {
        rtpListener = l;
    }


    /**
     * Only the primary handler is created here, bound to localPort; the relay handler comes later
     * from setSdp. An IOException from the handler reaches the caller.
     */
    public RTPSession(String localAddress, int localPort) throws IOException
    {
        SipLogger.debug( "RTPSession::<init>()" );
        initialTimeStamp=randomOffset;
        ssrc = Math.abs( (randomNumGenerator.nextInt()) );

        this.localAddress = localAddress;
        this.localPort    = localPort;

        primaryRTPHandler = new RTPHandler( "PrimaryRTPHandler", this, localAddress, localPort );
        SipLogger.debug( "RTPSession::<init>() - done" );

    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Callback from a handler that names itself by its source string. Only a report from the
     * primary handler during peer checking counts as finding the direct peer, which later lets
     * receiveRTPPacket keep that path.
     */
    public void notifyRemoteAddress( String source, InetAddress address, int port )
    {
        if( checkPeer  && source.equals( "PrimaryRTPHandler" ) )
        {
            foundPeer = true;
            SipLogger.debug( "Found PEER : " + address.getHostAddress() + ":" + port );
        }
        else
        {
            SipLogger.debug( source +  " - Got Remote Address : " + address.getHostAddress() + ":" + port );
        }
    }


    public RTPHandler getPrimarayRTPHandler()
    {
        return primaryRTPHandler;
    }


    public RTPHandler getSecondaryRTPHandler()
    {
        return secondaryRTPHandler;
    }



    public int getPayloadType()
    {
        return payloadType;
    }

    /**
     * Payload type 4 selects 30 ms packets of 240 samples; every other type selects 20 ms and 160,
     * so both keep 8 samples per ms. It overwrites earlier setSamplesPerPacket or setMsPerPacket
     * values, so call it first.
     */
    public void setPayloadType( int payloadType )
    {
        this.payloadType = payloadType;
        if( payloadType == 4 )
        {
            msPerPacket = 30;
            samplesPerPacket = 240;
        }
        else
        {
            msPerPacket = 20;
            samplesPerPacket = 160;
        }

    }

    /**
     * The notify methods and terminateSession call listeners in the order they were added.
     */
    public void addSessionListener( SessionListener sl )
    {
        sessionListener.add( sl );
    }


    public void notifyConnectionError()
    {
        Iterator i = sessionListener.iterator();

        while( i.hasNext() )
        {
            ((SessionListener)i.next()).connectionErrorEvent();
        }
    }

    public void notifyConnectionStatusInfo(Properties p)
    {
        Iterator i = sessionListener.iterator();

        while( i.hasNext() )
        {
            ((SessionListener)i.next()).connectionStatusInfo(p);
        }
    }




    /**
     * Points the primary handler at a new remote address; a host that cannot be resolved is logged
     * and not rethrown.
     */
    public void setReceiver( String addr, int port )
    {
        try
        {
            primaryRTPHandler.setRemoteAddress( addr, port );
        }
        catch( UnknownHostException ioe )
        {
            SipLogger.error( "setReceiver : " + addr, ioe );
        }
    }

    public boolean sendRTPPacket( byte[] payload )
    {
        return sendRTPPacket( payload, payload.length );
    }

    /**
     * Builds an audio packet in the shared outputBuffer and sends it on the handlers allowed by
     * the peer-checking state. The same call then pushes any captured video frame and a periodic
     * video-status packet. Returns false only when the session is stopped; send failures are
     * ignored and the packet still counts as sent.
     */
    public boolean sendRTPPacket( byte[] payload, int size )
    {

        if( !isActive() )
        {
            return false;
        }

        // The timestamp comes from the packet count, not the clock: with initialTimeStamp 100 and
        // 160 samples per packet, the fourth packet (packetsSent 3) carries 100 + 480 = 580.
        timestamp =  initialTimeStamp + packetsSent*samplesPerPacket;

        // timestamp
        PacketUtils.LongToBytes( ts, timestamp, 4 );

        // sequence number
        PacketUtils.LongToBytes( seq, sequenceNumber, 2 );

        // ssrc
        PacketUtils.LongToBytes( ss, ssrc, 4 );


        int pos = 0;
        int packetLength = 0;

        try
        {
            // version
            System.arraycopy( VPXCC, 0, outputBuffer, 0, VPXCC.length );
            packetLength = VPXCC.length;

            // payload type
            pos = packetLength;
            outputBuffer[pos] = (byte)getPayloadType();

            // sequenceNo
            packetLength += 1;
            pos = packetLength;
            System.arraycopy( seq, 0, outputBuffer, pos, seq.length );

            // Timestamp
            packetLength += seq.length;
            pos = packetLength;
            System.arraycopy( ts, 0, outputBuffer, pos, ts.length );

            // SSRC
            packetLength += ts.length;
            pos = packetLength;
            System.arraycopy( ss, 0, outputBuffer, pos, ss.length );

            // copy payload arry to outputBuffer
            packetLength += ss.length;
            pos = packetLength;
            System.arraycopy( payload, 0, outputBuffer, pos, size );

            // Total length is 12 header bytes plus size, for example 172 for a 160-byte payload.
            packetLength =  packetLength + size;

        }
        catch( Exception e )
        {

        }

        // outputBuffer[1] in the log is the payload type byte just written.
        if( firstSendPackets < 3 )
        {
            firstSendPackets += 1;
            SipLogger.debug( "RTP Send: Payload Type : " + outputBuffer[1] +
            		             " / Len : " + packetLength + " / seq : " + sequenceNumber );
        }

        // Advanced after the header was built, so the number logged above is the one on the wire
        // and the next packet gets one more.
        sequenceNumber  = sequenceNumber + 1;
        // During peer checking the relay path gets every packet, while the direct path gets only
        // every tenth one (packetsSent 0, 10, 20 and so on).
        if( checkPeer )
        {
            if( primaryRTPHandler != null && !primaryRTPHandler.isClosed() && (packetsSent%10) == 0 )
            {
                try
                {
                    primaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );

                }
                catch( IOException ioe )
                {
                }
            }

            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer, packetLength );
                }
                catch( IOException ioe )
                {
                }
            }
        }
        else
        {
            // Outside checking, each open handler gets every packet; once checking has closed one
            // path, isClosed leaves only the other.
            if( primaryRTPHandler != null && !primaryRTPHandler.isClosed() )
            {
                try
                {
                    primaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );

                }
                catch( IOException ioe )
                {
                }
            }

            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );
                }
                catch( IOException ioe )
                {
                }
            }
        }

        // Video sending is paced by audio: at most one captured frame goes out per audio packet,
        // split into its parts.
        if( videoHandler != null )
        {
            if( videoHandler.isCaptureFrameAvailable() )
            {
                VideoFrame vf = videoHandler.getCaptureVideoFrame();
                for( int i = 0; i < vf.getFrameParts(); i++ )
                {
                    // Each part becomes its own RTP packet with the frame's timestamp; the
                    // sequence number advances after each part, so the parts of one frame get
                    // consecutive numbers.
                    sendVideoPacket( vf.getFramePayload( i ) , vf.getPartLength( i ), vf.getPictureId(), i, vf.getTimestamp() );
                    if( vf.isKeyFrame() )
                    {
                        ;
                    }
                    videoSequenceNumber+=1;
                }
                // videoPacketsSent counts frames, not parts; release is called once every part has
                // been sent.
                videoPacketsSent += 1;
                vf.release();
            }

            // The first pass only starts the status clock, so the first status packet goes out
            // after videoStatusInterval has elapsed.
            if( lastVideoStatus == 0 )
            {
                lastVideoStatus = System.currentTimeMillis();
            }
            if( System.currentTimeMillis() - lastVideoStatus > videoStatusInterval )
            {
                VStat vstatus = videoHandler.getVideoStatus();
                sendVideoStatusPacket( vstatus );
                lastVideoStatus = System.currentTimeMillis();
            }
        }

        // Counted last, so the timestamp and the every-tenth probe above both use the count from
        // before this packet.
        packetsSent += 1;

        return true;
    }


    /**
     * Builds one video packet in a fresh array sized for the 12-byte header plus payload, because
     * each packet is handed to retransmitBuffer after sending instead of being overwritten by the
     * next. During peer checking, only the relay path carries video.
     */
    protected boolean sendVideoPacket( byte[] payload, int size, int pictureId, int part, long timestamp )
    {
        // The timestamp comes from the video frame, not from the audio packet count.
        PacketUtils.LongToBytes( ts, timestamp, 4 );

        // sequence number
        PacketUtils.LongToBytes( seq, videoSequenceNumber, 2 );

        // ssrc
        PacketUtils.LongToBytes( ss, ssrc, 4 );


        int pos = 0;
        int packetLength = 0;

        byte outputBuffer[] = VP8Frame.createByteArray( size + 12 );
        try
        {
            // version
            System.arraycopy( VPXCC, 0, outputBuffer, 0, VPXCC.length );
            packetLength = VPXCC.length;

            // payload type
            pos = packetLength;
            outputBuffer[pos] = (byte)(payloadTypeVideo&0xFF);

            // sequenceNo
            packetLength += 1;
            pos = packetLength;
            System.arraycopy( seq, 0, outputBuffer, pos, seq.length );

            // Timestamp
            packetLength += seq.length;
            pos = packetLength;
            System.arraycopy( ts, 0, outputBuffer, pos, ts.length );

            // SSRC
            packetLength += ts.length;
            pos = packetLength;
            System.arraycopy( ss, 0, outputBuffer, pos, ss.length );

            // copy payload arry to outputBuffer
            packetLength += ss.length;
            pos = packetLength;
            System.arraycopy( payload, 0, outputBuffer, pos, size );

            packetLength =  packetLength + size;

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        if( firstSendVideoPackets < 3 )
        {
            firstSendVideoPackets += 1;
            SipLogger.debug( "RTP SendVideo: Payload Type : " + outputBuffer[1] +
            		             " / Len : " + packetLength + " / seq : " + videoSequenceNumber );
        }

        if( checkPeer )
        {
            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer, packetLength );
                }
                catch( IOException ioe )
                {
                	ioe.printStackTrace();
                }
            }
        }
        else
        {
            if( primaryRTPHandler != null && !primaryRTPHandler.isClosed() )
            {
                try
                {
                    primaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );

                }
                catch( IOException ioe )
                {
                	ioe.printStackTrace();
                }
            }
            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );
                }
                catch( IOException ioe )
                {
                	ioe.printStackTrace();
                }
            }
        }

        // Filed under the frame's picture id and part index so that a later retransmit request can
        // find it.
        retransmitBuffer.addPacket( outputBuffer, pictureId, part );


        // videoStartTime marks the first video packet of a window and videoBytesSent adds header
        // and payload bytes; getVDRSent turns both into a rate.
        if( videoStartTime == 0 )
        {
            videoStartTime = System.currentTimeMillis();
        }

        videoBytesSent+=packetLength;

        return true;
    }


    /**
     * Serialises the video handler's status to text and sends it as the payload of a
     * payloadTypeVideoStatus packet. Returns false when there is no status or it serialises to
     * null.
     */
    protected boolean sendVideoStatusPacket( VStat vstatus )
    {
        if( vstatus == null )
        {
            return false;
        }

        // Uses wall-clock milliseconds as the timestamp, not a media clock.
        PacketUtils.LongToBytes( ts, System.currentTimeMillis(), 4 );

        // sequence number
        PacketUtils.LongToBytes( seq, videoStatusSequenceNumber, 2 );


        // ssrc
        PacketUtils.LongToBytes( ss, ssrc, 4 );

        String status = vstatus.toString();

        if( status == null )
        {
            SipLogger.debug( "VideoStatus cannot be serialized!" );
            return false;
        }

        // getBytes without a charset uses the platform default encoding.
        byte[] data = status.getBytes();

        byte[] outputBuffer = new byte[12+data.length];

        int pos = 0;
        int packetLength = 0;

        try
        {
            // version
            System.arraycopy( VPXCC, 0, outputBuffer, 0, VPXCC.length );
            packetLength = VPXCC.length;

            // payload type
            pos = packetLength;
            outputBuffer[pos] = (byte)(payloadTypeVideoStatus&0xFF);

            // sequenceNo
            packetLength += 1;
            pos = packetLength;
            System.arraycopy( seq, 0, outputBuffer, pos, seq.length );

            // Timestamp
            packetLength += seq.length;
            pos = packetLength;
            System.arraycopy( ts, 0, outputBuffer, pos, ts.length );

            // SSRC
            packetLength += ts.length;
            pos = packetLength;
            System.arraycopy( ss, 0, outputBuffer, pos, ss.length );

            // copy payload arry to outputBuffer
            packetLength += ss.length;
            pos = packetLength;
            System.arraycopy( data, 0, outputBuffer, pos, data.length );

            packetLength +=  data.length;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        if( checkPeer )
        {
            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer, packetLength );
                }
                catch( IOException ioe )
                {
                	ioe.printStackTrace();
                }
            }
        }
        else
        {
            if( primaryRTPHandler != null && !primaryRTPHandler.isClosed() )
            {
                try
                {
                    primaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );

                }
                catch( IOException ioe )
                {
                	ioe.printStackTrace();
                }
            }

            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );
                }
                catch( IOException ioe )
                {
                	ioe.printStackTrace();
                }
            }
        }
        // Advanced only after a packet was built and handed to the handlers.
        videoStatusSequenceNumber+=1;

        return true;
    }


    /**
     * Sends any payload as a packet of the video-status type with its own retry sequence counter,
     * which advances as soon as its value is copied. Returns true in every case; build and send
     * failures are swallowed.
     */
    protected boolean sendVideoRetryPacket( byte[] payload, int size )
    {
        // timestamp
        PacketUtils.LongToBytes( ts, System.currentTimeMillis(), 4 );

        // sequence number
        PacketUtils.LongToBytes( seq, videoRetrySequenceNumber, 2 );
        videoRetrySequenceNumber += 1;

        // ssrc
        PacketUtils.LongToBytes( ss, ssrc, 4 );

        byte[] outputBuffer = new byte[12+size];
        int pos = 0;
        int packetLength = 0;

        try
        {
            // version
            System.arraycopy( VPXCC, 0, outputBuffer, 0, VPXCC.length );
            packetLength = VPXCC.length;

            // payload type
            pos = packetLength;
            outputBuffer[pos] = (byte)(payloadTypeVideoStatus&0xFF);

            // sequenceNo
            packetLength += 1;
            pos = packetLength;
            System.arraycopy( seq, 0, outputBuffer, pos, seq.length );

            // Timestamp
            packetLength += seq.length;
            pos = packetLength;
            System.arraycopy( ts, 0, outputBuffer, pos, ts.length );

            // SSRC
            packetLength += ts.length;
            pos = packetLength;
            System.arraycopy( ss, 0, outputBuffer, pos, ss.length );

            // copy payload arry to outputBuffer
            packetLength += ss.length;
            pos = packetLength;
            System.arraycopy( payload, 0, outputBuffer, pos, size );

            packetLength +=  size;
        }
        catch( Exception e )
        {
            ;
        }

        if( checkPeer )
        {
            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer, packetLength );
                }
                catch( IOException ioe )
                {
                }
            }
        }
        else
        {
            if( primaryRTPHandler != null && !primaryRTPHandler.isClosed() )
            {
                try
                {
                    primaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );

                }
                catch( IOException ioe )
                {
                }
            }

            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( outputBuffer,packetLength );
                }
                catch( IOException ioe )
                {
                }
            }
        }

        return true;
    }




    /**
     * Resends a complete packet taken from retransmitBuffer, header included, so nothing is
     * rebuilt and the original sequence number and timestamp repeat. It follows the same path
     * rules as sendVideoPacket.
     */
    protected boolean retransmitVideoPacket( byte[] payload )
    {
        SipLogger.debug( "retransmitVideoPacket : " + payload.length );
        if( checkPeer )
        {
            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( payload, payload.length);
                }
                catch( IOException ioe )
                {
                }
            }
        }
        else
        {
            if( primaryRTPHandler != null && !primaryRTPHandler.isClosed() )
            {
                try
                {
                    primaryRTPHandler.sendRTPPacket( payload, payload.length );

                }
                catch( IOException ioe )
                {
                }
            }

            if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
            {
                try
                {
                    secondaryRTPHandler.sendRTPPacket( payload, payload.length );
                }
                catch( IOException ioe )
                {
                }
            }
        }
        return true;
    }






    /**
     * Returns video bytes per second since the last call or the first video packet, then restarts
     * the window. Example: 50000 bytes over 2000 ms gives 50000 / 2.0 = 25000.
     */
    public int getVDRSent()
    {
         int vdr = (int)((double)videoBytesSent/(((double)(System.currentTimeMillis() - videoStartTime)/(double)1000)));
         videoBytesSent = 0;
         videoStartTime = System.currentTimeMillis();
         return vdr;
    }


    /**
     * The request payload starts with two marker bytes checked by receiveRTPPacket, followed by
     * big-endian 16-bit keys, each looked up in retransmitBuffer. For bytes 0x01 0x2C at offsets 2
     * and 3 the key is 256 + 44 = 300. A trailing odd byte is ignored, and keys with no stored
     * packet are skipped.
     */
    protected void handleRetransmitRequest( byte[] data, int length )
    {
        // Bounded by both the reported length and the array, so a length larger than the data
        // cannot index past it.
        int end = Math.min( length, data.length );
        for( int i = 2; i + 1 < end; i+=2 )
        {
                int low = data[i+1]&0xFF;
                int hi  = data[i]&0xFF;

                int val = ((hi&0xFF)<<8)|(low&0xFF);

                // Narrowed to short, so keys from 32768 upward are passed as negative values.
                byte[] payload = retransmitBuffer.getFrame( (short) val );
                if( payload != null )
                {
                    SipLogger.debug( "Retransmit Video Packet : " + hi + " / " + low );
                    retransmitVideoPacket( payload );
                }
        }
    }

    public boolean isPeerFound()
    {
        return foundPeer;
    }

    /**
     * Entry point for every received packet from either handler; synchronized so the rate counters
     * and peer-check state change under one lock. Packets are routed by payload type, and audio
     * and handled video packets then drive the peer-checking timer.
     */
    public synchronized void receiveRTPPacket( RTPPacket packet )
    {

        if( rtpListener == null )
        {
            return;
        }


        if( dataRateTimer == 0 )
        {
            dataRateTimer = System.currentTimeMillis();
        }

        // Each packet counts its data length plus a fixed 28 bytes (8 + 8 + 12).
        bytesReceived += packet.getDataLength() + 8 + 8 + 12;
        packetsReceived+=1;
        // After more than five seconds, the window becomes kbit/s using integer division before
        // the float cast: 100000 bytes over 5 s gives 20000 * 8 / 1024 = 156.
        if( System.currentTimeMillis() > dataRateTimer+5000 )
        {
            long secs = (System.currentTimeMillis() - dataRateTimer)/1000;
            float kbitps = (float)(bytesReceived/secs*8/1024);
            SipLogger.debug( "Data Rate : " + kbitps + " KBit/s" );
            setDataRate( kbitps );
            bytesReceived = 0;
            dataRateTimer = System.currentTimeMillis();
        }

        // Video packets go to the handler; if there is none and autostart is enabled, the first
        // one calls startVideo. startVideo returns before its thread has made a handler, so that
        // packet is normally not handed on, and autostart stays on while the start is in progress.
        if( packet.getPayloadType() == payloadTypeVideo )
        {
            if( videoHandler != null )
            {
                videoHandler.handleRTPEvent( packet );
            }
            else if( autoStartVideoHandler && videoHandler == null )
            {
                if( startVideo() )
                {
                    if( videoHandler != null )
                    {
                        videoHandler.handleRTPEvent( packet );
                    }
                    else if( !_isVideoStartInProgress )
                    {
                        autoStartVideoHandler = false;
                    }
                }
                else
                {
                    // A refused start turns autostart off and drops the packet.
                    autoStartVideoHandler = false;
                    return;
                }
            }
            else
            {
                return;
            }
        }
        else if( packet.getPayloadType() == payloadTypeVideoStatus )
        {
            // A payload beginning with the bytes 16 and 25 is a retransmit request; anything else
            // goes to the video handler. Both kinds return here, so they never advance peer
            // checking.
            if( packet.getDataLength() >= 2 && packet.getData().length >= 2
                && packet.getData()[0] ==  16 && packet.getData()[1] == 25 )
            {
                handleRetransmitRequest( packet.getData(), packet.getDataLength() );
            }
            else
            {
                if( videoHandler != null )
                {
                    videoHandler.handleVideoStatusEvent( packet );
                }
            }
            return;
        }
        else
        {
            // Every other payload type is treated as audio.
            rtpListener.handleRTPEvent( packet );
        }


        // Peer checking resolves here once peerTimer has passed, so it only advances while packets
        // arrive. Without a found peer, the direct path is closed at once. With one, the first
        // expiry adds five more seconds; the second asks the primary handler to validate and
        // closes the relay on success or the direct path on failure.
        if( checkPeer && peerTimer < System.currentTimeMillis() )
        {
            if( !foundPeer )
            {
                SipLogger.debug( "No PEER found using relay connection!" );
                checkPeer = false;
                primaryRTPHandler.close();
                return;
            }
            else
            {
                if( !validatePeer )
                {
                    validatePeer = true;
                    peerTimer = System.currentTimeMillis() + 5000;

                }
                else
                {
                    // Cleared before validation, so a thrown exception still ends the checking
                    // phase.
                    checkPeer = false;

                    try
                    {
                        if( primaryRTPHandler.validateConnection()  )
                        {
                            SipLogger.debug( "Found PEER terminating relay connection!" );
                            if( secondaryRTPHandler != null )
                            {   secondaryRTPHandler.close();
                            }
                        }
                        else
                        {
                            SipLogger.debug( "No PEER found using relay connection!" );
                            primaryRTPHandler.close();
                        }
                    }
                    catch( Exception e )
                    {
                        SipLogger.error( "PEER Handling", e );
                    }
                }
            }
        }


    }

    /**
     * Set while a start thread is running, so repeated calls do not start a second one.
     */
    private boolean _isVideoStartInProgress;
    public synchronized boolean startVideo()
    {
    	return startVideo(false);
    }
    
    /**
     * Starts the video handler on a new thread and returns true at once, including when a start is
     * already running. The thread needs the native video library loaded and no existing handler,
     * and a handler from createVideoHandler that is not initialized is discarded. isGroup selects
     * the group or the single video view before capture starts.
     */
    public synchronized boolean startVideo(final boolean isGroup)
    {
      if(_isVideoStartInProgress) return true; 

      _isVideoStartInProgress = true;

    	Thread t = new Thread()
    	{
    		
    		public void run()
    		{
    			try
    			{
    				LOG.d("fc_video", "- - - startVideo() - " + (NativeVideo.instance() != null) + " / " + (NativeVideo.instance() != null && NativeVideo.instance().isSuccessfullyLoaded()) + " / " + (videoHandler == null));
    				if( NativeVideo.instance() != null && NativeVideo.instance().isSuccessfullyLoaded() && videoHandler == null )
    				{
    					videoHandler = createVideoHandler();
    					LOG.d("fc_video", "Created VideoHandler: " + videoHandler + " -> " + (videoHandler != null && videoHandler.isInitialized()));
    					if( videoHandler != null && videoHandler.isInitialized() )
    					{
    						if(isGroup)
    			        videoHandler.showGroupVideoFrame();	
    				    else
    				      videoHandler.showVideoFrame();
    						videoHandler.startVideoCapture();
    					}
    					else
    					{
    						videoHandler = null;
    					}
    				}
    			} catch (Exception ex)
    			{
    				ex.printStackTrace();
    			} finally
    			{
    			  // Any outcome without a handler, including an exception, disables autostart so
    			  // incoming video stops retrying; the in-progress flag is cleared last.
    			  if( videoHandler == null )
    			  {
    			    autoStartVideoHandler = false;
    			  }
    			  _isVideoStartInProgress = false;
    			}
    		}
    	
    	};
    	t.start();
    	
    	return true;
    } 

    public synchronized boolean startGroupVideo()
    {
    	return startVideo(true);
    }
    

    public float getDataRate()
    {
        return dataRate;
    }

    public void setDataRate( float dataRate )
    {
        this.dataRate=dataRate;
    }



    public SessionDescription getSdp()
    {
        return sdp;
    }


    /**
     * Stores the SDP and collects, for each audio media entry, the address from the media-level
     * connection or else the session-level one, with that entry's port. More than one address
     * turns on peer checking, and initRTPHandler then points the handlers at them.
     */
    public void setSdp( SessionDescription sdp )
    {
        this.sdp = sdp;
        if( sdp != null )
        {
            try
            {
                Vector mediaDescriptions = sdp.getMediaDescriptions( true );

                MediaDescription mediaDescription = null;
                for( int i = 0; i < mediaDescriptions.size(); i++ )
                {
                    mediaDescription = (MediaDescription)mediaDescriptions.get(i);
                    if( mediaDescription.getMedia().getMediaType().equals( "audio" ) )
                    {
                        String address = null;
                        if( mediaDescription.getConnection() != null )
                        {
                            address = mediaDescription.getConnection().getAddress();
                        }
                        else
                        {
                            if(sdp.getConnection() != null )
                            {
                                address = sdp.getConnection().getAddress();
                            }
                        }

                        if( address != null )
                        {
                            audioPeers.add( new RTPReceiver( address,mediaDescription.getMedia().getMediaPort() ) );
                        }
                    }
                }
            }
            catch( SdpException se )
            {
                // A parse failure is logged, and any addresses collected so far are still used.
                SipLogger.error( "setSDP", se );
            }

            checkPeer = ( audioPeers.size() > 1 ) ? true : false;

            initRTPHandler();
        }
    }

    /**
     * With two or more peers, the primary handler targets index 1, and a new relay handler bound
     * to localPort+2 (or localPort+4 if that fails) targets index 0. With one peer, only the
     * primary handler is redirected; with none, nothing changes.
     */
    protected void initRTPHandler()
    {
        if( audioPeers.size() > 1 )
        {
            SipLogger.debug( "initRTPHandler : " + audioPeers.size() );

            RTPReceiver directPeer = audioPeers.get( 1 );
            primaryRTPHandler.setRemoteAddress(directPeer.getAddr(), directPeer.getPort());

            RTPReceiver relayPeer = audioPeers.get( 0 );
            try
            {
                secondaryRTPHandler = new RTPHandler( "RelayRTPHandler", this, localAddress, localPort+2 );
                secondaryRTPHandler.setRemoteAddress( relayPeer.getAddr(), relayPeer.getPort() );
            }
            catch( Exception ioe )
            {
                SipLogger.error( "Init RelayRTPHandler", ioe );
                try
                {
                    SipLogger.debug( "2nd try" );
                    secondaryRTPHandler = new RTPHandler( "RelayRTPHandler", this, localAddress, localPort+4 );
                    secondaryRTPHandler.setRemoteAddress( relayPeer.getAddr(), relayPeer.getPort() );
                }
                catch( Exception ioe2 )
                {
                    SipLogger.error( "Init RelayRTPHandler", ioe2 );
                }
            }
        }
        else if( audioPeers.size() == 1 )
        {
            SipLogger.debug( "initRTPHandler : " + audioPeers.size() );

            RTPReceiver peer = audioPeers.get( 0 );
            primaryRTPHandler.setRemoteAddress( peer.getAddr() , peer.getPort() );
        }
    }


    /**
     * Call after setSdp, since only the handlers that exist now get a thread. The peer-check
     * deadline is set five seconds ahead, and a ConnectionStatus report is scheduled seven seconds
     * out.
     */
    public void startSession()
    {
        peerTimer = System.currentTimeMillis() + 5000;

        if( checkPeer )
        {
            SipLogger.debug( "PEER Checking enabled!" );
            SipLogger.debug( "PEER Addr : " + audioPeers.get( 1 ).getAddr() );
        }

        if( primaryRTPHandler != null )
        {
            SipLogger.debug( "Starting primaryRTPHandler!" );
            new Thread( primaryRTPHandler ).start();

        }

        if( secondaryRTPHandler != null )
        {
            SipLogger.debug( "Starting secondaryRTPHandler!" );
            new Thread( secondaryRTPHandler ).start();
        }

        new Thread( new ConnectionStatus(7) ).start();
    }

    /**
     * Marks the session inactive first so sendRTPPacket stops sending, then closes each open
     * handler, notifies the audio listener and disposes of the video handler.
     */
    public void stopSession()
    {
        SipLogger.debug( "Session:stopSession()" );
        active = false;
        if( primaryRTPHandler != null && !primaryRTPHandler.isClosed() )
        {
            primaryRTPHandler.close();
        }

        if( secondaryRTPHandler != null && !secondaryRTPHandler.isClosed() )
        {
            secondaryRTPHandler.close();
        }

        if( rtpListener != null )
        {
            rtpListener.notifyClose();
        }

        if( videoHandler != null )
        {
            videoHandler.dispose();
            videoHandler = null;
        }
    }


    /**
     * Only informs listeners; it neither closes handlers nor clears active, which stopSession
     * does.
     */
    public void terminateSession()
    {
        SipLogger.debug( "Session:terminateSession()" );

        Iterator i = sessionListener.iterator();

        while( i.hasNext() )
        {
            ((SessionListener)i.next()).connectionTerminatedEvent();
        }

    }

    public int getSamplesPerPacket()
    {
        return samplesPerPacket;
    }


    /**
     * setPayloadType overwrites this value and msPerPacket.
     */
    public void setSamplesPerPacket( int samplesPerPacket )
    {
        this.samplesPerPacket = samplesPerPacket;
    }

    public int getMsPerPacket()
    {
        return msPerPacket;
    }

    public void setMsPerPacket( int msPerPacket )
    {
        this.msPerPacket = msPerPacket;
    }


    /**
     * Tone events go to each handler that exists, whether or not peer checking has closed it.
     */
    public void startToneEvent( int digit )
    {
        if( primaryRTPHandler != null )
        {
            primaryRTPHandler.startToneEvent( digit );
        }

        if( secondaryRTPHandler != null )
        {
            secondaryRTPHandler.startToneEvent( digit );
        }
    }

    public void endToneEvent()
    {
        if( primaryRTPHandler != null )
        {
            primaryRTPHandler.endToneEvent();
        }

        if( secondaryRTPHandler != null )
        {
            secondaryRTPHandler.endToneEvent();
        }
    }


    /**
     * Reports end-of-stream statistics to the listeners. The parameter packetsReceived shadows the
     * field, while SENT uses this session's own count. received is at least 1, so the percentages
     * never divide by zero: 5 lost out of 200 gives 2.5%.
     */
    public void packetStatusInfo( long packetsReceived, int packetsLost, int packetsDropped )
    {
        SipLogger.debug( "packetStatusInfo : " + packetsReceived + " / " + packetsLost + " / " + packetsDropped );

        float received = Math.max( packetsReceived, 1 );

        Properties p = new Properties();
        p.setProperty( "TYPE", "STREAMSTATUS" );
        p.setProperty( "STATUS", "TERMINATED" );
        p.setProperty( "SENT", "" + packetsSent );
        p.setProperty( "RECEIVED", "" + packetsReceived );
        p.setProperty( "LOST/DROPPED",
                       packetsReceived + " / Lost : " + packetsLost + " / " + (float)(packetsLost/received*100.0)
                       + "% // Dropped : " + packetsDropped + " / " + (float)(packetsDropped/received*100.0) + "%" );

        notifyConnectionStatusInfo( p );
    }

    public int getPayloadTypeVideo()
    {
        return payloadTypeVideo;
    }

    public void setPayloadTypeVideo( int pt )
    {
        this.payloadTypeVideo = pt;
    }


    public VideoHandler getVideoHandler()
    {
        return videoHandler;
    }

    public void setVideoHandler( VideoHandler videoHandler )
    {
        this.videoHandler = videoHandler;
    }

    public int getVideoPacketsSent()
    {
        return videoPacketsSent;
    }


    public boolean isPeerCheckingFinished()
    {
        return !checkPeer;
    }


    /**
     * Returns null here, so startVideo never gets a handler unless a subclass supplies one.
     */
    protected VideoHandler createVideoHandler()
    {
        // To be overridden...
        return null;
    }

    /**
     * Resolves the host once at construction; an unresolvable name is logged and leaves addr null.
     */
    public class RTPReceiver
    {
        private InetAddress addr;
        private final int port;

        public RTPReceiver( String add, int port )
        {
            try
            {
                this.addr = InetAddress.getByName( add );
            }
            catch( UnknownHostException ex )
            {
                SipLogger.error( "RTPReceiver", ex );
            }

            this.port  = port;
        }

        public InetAddress getAddr()
        {
            return addr;
        }


        public int getPort()
        {
            return port;
        }
    }

    /**
     * One-shot report run on its own thread: it sleeps tmo seconds, then, if the session is still
     * active, sends packet counts, audio devices, both handlers' remote endpoints and the
     * peer-checking flag to the listeners.
     */
    public class ConnectionStatus implements Runnable
    {
        protected int tmo = -1;

        public ConnectionStatus( int tmo )
        {
            this.tmo = tmo;
        }

        public void run()
        {
            try
            {
                // An interrupt ends the wait early, and the report is still made.
                Thread.sleep( tmo * 1000 );
            }
            catch( InterruptedException ie )
            {
                ;
            }

            if( !active )
            {
                return;
            }

            Properties p = new Properties();
            p.setProperty( "TYPE", "CONNECTIONSTATUS" );

            p.setProperty( "SENT", "" + packetsSent );
            p.setProperty( "RECEIVED", "" + packetsReceived );

            AudioControl audioControl = new AudioControl();
            p.setProperty( "AUDIO" , audioControl.reportAudioDevicesToString() );


            // STATUS is CONNECTED if either handler validates its connection, and ERROR otherwise,
            // including when no handler exists.
            boolean state = false;
            if( primaryRTPHandler != null )
            {
                state |= primaryRTPHandler.validateConnection();
                if( primaryRTPHandler.getRemoteAddress() != null )
                {
                    p.setProperty( "ADDRESS1", primaryRTPHandler.getRemoteAddress().getHostAddress() );
                }
                else
                {
                    p.setProperty( "ADDRESS1", "NOT AVAILABLE" );
                }
                p.setProperty( "PORT1", "" + primaryRTPHandler.getRemotePort() );
            }

            if( secondaryRTPHandler != null )
            {
                state |= secondaryRTPHandler.validateConnection();
                if( secondaryRTPHandler.getRemoteAddress() != null )
                {
                    p.setProperty( "ADDRESS2", secondaryRTPHandler.getRemoteAddress().getHostAddress() );
                }
                else
                {
                    p.setProperty( "ADDRESS2", "NOT AVAILABLE" );
                }
                p.setProperty( "PORT2", "" + secondaryRTPHandler.getRemotePort() );
            }

            if( state )
            {
                p.setProperty( "STATUS", "CONNECTED" );
            }
            else
            {
                p.setProperty( "STATUS", "ERROR" );
            }

            p.setProperty( "PEERCHECKING", ( checkPeer) ? "YES" : "NO" );

            notifyConnectionStatusInfo(p);
        }
    }
}
