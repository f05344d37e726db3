/*
 * Sends a real SIP INVITE over UDP loopback from a caller socket to an AndroidSipHandler and waits
 * for the ringing reply. It then fires SCIncomingCallReceiver with the video-call action and
 * expects the handler to answer 200 with the same Call-ID and a video media line. The order is
 * required: the handler must be initialized before the INVITE is sent, the 180 must arrive before
 * the receiver runs, and the incoming-call data must be set before onReceive. The receive helper
 * reads from the caller socket and skips any packet whose first line is not the wanted status.
 */
package com.belmevia.sdk.pub.gui.incomingcall;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.util.SCCallManager;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.sip.SipEventListener;
import com.telnevex.sip.SipAddressManager;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.SipListener;
import com.telnevex.sip.SipSandboxRunner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The incoming call notification's actions, with the SDK's SIP handler on loopback and a caller socket. */
@RunWith(SipSandboxRunner.class)
@Config(application = Application.class)
public class SCIncomingCallReceiverTest {

    @Test
    public void acceptVideoActionAnswersTheCallWithVideo() throws Exception {
        BackendStandIn.setUpSdkClient();
        GlobalPrefs.init(RuntimeEnvironment.getApplication());
        DatagramSocket caller = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Each receive call is bounded by 30 seconds, so a reply that never comes fails the test
        // with a timeout instead of hanging it.
        caller.setSoTimeout(30000);
        // Binding the caller to port 0 picks a free port, and the handler is given that port, so
        // the two ends find each other without a fixed number.
        AndroidSipHandler handler = new AndroidSipHandler("127.0.0.1", "127.0.0.1", caller.getLocalPort(), "alice", "secret");
        // Every SipListener callback returns null, so the handler has a listener but nothing here
        // acts on its events.
        handler.setSipListener((SipListener) Proxy.newProxyInstance(SipListener.class.getClassLoader(), new Class<?>[] {SipListener.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        }));
        SipEventListener listener = new SipEventListener();
        listener.getSessionManager().setSipHandler(handler);
        // Polls every 50 ms and fails the assertion once 30 seconds have passed without
        // initialization.
        for (long end = System.currentTimeMillis() + 30000; !handler.isInitialized(); Thread.sleep(50))
            assertTrue("not initialized", System.currentTimeMillis() < end);
        // Video is switched on before the INVITE arrives, and the check on the 200 below expects
        // an m=video line.
        handler.setHasVideo(1);
        try {
            Field addresses = SipHandler.class.getDeclaredField("addressManager"); // where the handler listens
            addresses.setAccessible(true);
            SipAddressManager am = (SipAddressManager) addresses.get(handler);
            // The target is built from the handler's own host and SIP port, read reflectively, so
            // the INVITE reaches the handler's socket.
            SocketAddress callee = new InetSocketAddress(am.getHostAddress(), am.getLocalSipPort());
            am.setExternalRtpPort(4010); // no port mapper here to tell the media port
            // Offers PCMU audio on port 4000 and VP8 video as payload 99 on port 4002.
            // Content-Length uses sdp.length(), which equals the UTF-8 byte count only because
            // every character is ASCII.
            String sdp = "v=0\r\no=carol 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 4000 RTP/AVP 0\r\n"
                    + "a=rtpmap:0 PCMU/8000\r\nm=video 4002 RTP/AVP 99\r\na=rtpmap:99 VP8/90000\r\n";
            // Via and Contact carry the caller socket's port so that replies return to it. The
            // Call-ID take-video links this INVITE to the incoming-call data set below.
            String invite = "INVITE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + caller.getLocalPort() + ";branch=z9hG4bKtake\r\n"
                    + "From: <sip:carol@127.0.0.1>;tag=carol\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: take-video\r\nCSeq: 1 INVITE\r\n"
                    + "Contact: <sip:carol@127.0.0.1:" + caller.getLocalPort() + ">\r\nMax-Forwards: 70\r\nContent-Type: application/sdp\r\n"
                    + "Content-Length: " + sdp.length() + "\r\n\r\n" + sdp;
            byte[] out = invite.getBytes(StandardCharsets.UTF_8);
            caller.send(new DatagramPacket(out, out.length, callee));
            // Any earlier reply that is not a 180, such as a provisional 100, is skipped by the
            // helper.
            receive(caller, "SIP/2.0 180");

            // The data carries the same Call-ID as the INVITE, so the receiver's action applies to
            // the call that is ringing.
            SCIncomingCallData data = new SCIncomingCallData();
            data.callerId = "carol";
            data.to = "alice";
            data.sipCallId = "take-video";
            SCCallManager.setIncomingCallData(data);
            new SCIncomingCallReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.belmevia.incoming.call.VIDEO_CALL"));

            // The 200 is decoded from the trimmed copy returned by receive, and the assertion
            // message shows the full text if either check fails.
            String ok = new String(receive(caller, "SIP/2.0 200").getData(), StandardCharsets.UTF_8);
            assertTrue(ok, ok.contains("take-video") && ok.contains("m=video"));
        } finally {
            // Runs even when an assertion fails, so the handler, listener and socket are released
            // before the next test.
            handler.shutdown();
            listener.dispose();
            caller.close();
        }
    }

    /** The next packet from the handler that starts with start; others are skipped. */
    private static DatagramPacket receive(DatagramSocket socket, String start) throws Exception {
        // Loops until a packet matches. Only the socket timeout ends it otherwise.
        while (true) {
            // A 65535-byte buffer holds any UDP datagram whole.
            DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
            socket.receive(p);
            // Only the received length is decoded, because the rest of the buffer is unused zeros.
            if (new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).startsWith(start))
                return new DatagramPacket(Arrays.copyOf(p.getData(), p.getLength()), p.getLength(), p.getSocketAddress());
        }
    }
}
