/*
 * Runs one shared SipHandler against Peer, a thread on a loopback UDP socket that records every
 * datagram it receives and answers requests. handler() builds both on first use, fixes the codecs
 * to 0, 8 and 100, logs listener calls into events through a dynamic proxy, and waits until the
 * stack reports it is initialised. Every test reuses the same handler, peer and events, so a test
 * that changes line state sets it back to idle. The tests cover the SDP offer and answer, how an
 * INVITE is addressed, a register, invite, message and bye round, incoming INVITEs that ring or
 * get 486, and a REGISTER that is challenged twice.
 */
package com.telnevex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sdp.MediaDescription;
import javax.sdp.SessionDescription;
import javax.sip.address.SipURI;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** One SipHandler with its JAIN-SIP stack on loopback, talking to a small SIP peer that answers 200. */
@RunWith(SipSandboxRunner.class)
@Config(application = android.app.Application.class) // the stack alone: TallanixApp would load the JNI libraries a second time in this sandbox
public class SipHandlerTest {
    private static Peer peer;
    private static SipHandler handler;
    /**
     * Holds one entry per listener call: the method name, plus the third argument for
     * messageResponse, or the fourth and fifth for ring. The stack's threads add to it while the
     * test thread reads it, which this list type allows.
     */
    private static final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * The peer and handler are built only once, so registration, line status and the recorded
     * requests carry over from one test to the next.
     */
    private static synchronized SipHandler handler() throws Exception {
        if (handler == null) {
            peer = new Peer();
            // The peer's sockets are bound in its constructor, so datagrams sent before run
            // reaches receive still wait in the socket.
            new Thread(peer).start();
            // Points the handler at the peer's SIP port on loopback, with the user alice.
            handler = new SipHandler("127.0.0.1", "127.0.0.1", peer.sip.getLocalPort(), "alice", "secret") {
                // A fixed codec list makes the SDP assertions independent of the handler's default
                // codecs.
                protected int[] getCodecs() {
                    return new int[] {0, 8, 100};
                }
            };
            // A dynamic proxy implements every SipListener method at once, and each call only
            // appends to events.
            handler.setSipListener((SipListener) Proxy.newProxyInstance(SipListener.class.getClassLoader(), new Class<?>[] {SipListener.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // For example, ring with "carol" and "alice" in its fourth and fifth arguments
                    // is logged as "ring carol to alice".
                    events.add(method.getName() + (method.getName().equals("messageResponse") ? " " + args[2]
                            : method.getName().equals("ring") ? " " + args[3] + " to " + args[4] : ""));
                    return null;
                }
            }));
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return handler.isInitialized();
                }
            });
        }
        return handler;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms and fails with "timed out" after 30 seconds. The condition is checked
        // before the time, so one that is already true returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void sdpOfferListsOwnCodecsAndAnswerKeepsCommonOnesInOwnOrder() throws Exception {
        SipHandler.Line line = handler().lines.get(0);
        SessionDescription offer = line.getSDP(false);
        MediaDescription audio = (MediaDescription) offer.getMediaDescriptions(false).get(0);
        // The offer lists the payload types in the order getCodecs gives them.
        assertEquals(Arrays.asList("0", "8", "100"), audio.getMedia().getMediaFormats(false));
        assertEquals(line.getAudioPort(), audio.getMedia().getMediaPort());
        assertEquals("127.0.0.1", audio.getConnection().getAddress());
        assertTrue(offer.toString().contains("a=rtpmap:8 PCMA/8000"));

        Request invite = handler.createInvite("alice", "", line, false);
        // The offer lists 8, 3, 0 and 100. The answer keeps only the types the handler also has,
        // in the handler's own order, so 3 is dropped and 0 comes before 8.
        invite.setContent("v=0\r\no=bob 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 4000 RTP/AVP 8 3 0 100\r\n",
                handler.headerFactory.createContentTypeHeader("application", "sdp"));
        SessionDescription answer = line.getResponseSDP(invite, false);
        MediaDescription answered = (MediaDescription) answer.getMediaDescriptions(false).get(0);
        assertEquals(Arrays.asList("0", "8", "100"), answered.getMedia().getMediaFormats(false));
    }

    @Test
    public void inviteTargetsTheProxyAndKeepsTheHostOfUserAtHostInTo() throws Exception {
        SipHandler.Line line = handler().lines.get(0);
        // For user@host, the To header keeps hostb.example, while the request URI uses the peer's
        // address and port, so the request still goes to the proxy.
        Request toHost = handler.createInvite("bob@hostb.example", "", line, false);
        assertEquals("hostb.example", ((SipURI) ((ToHeader) toHost.getHeader(ToHeader.NAME)).getAddress().getURI()).getHost());
        assertEquals("sip:bob@127.0.0.1:" + peer.sip.getLocalPort(), toHost.getRequestURI().toString());
        // A bare user name takes the proxy's host in To.
        Request plain = handler.createInvite("bob", "", line, false);
        assertEquals("127.0.0.1", ((SipURI) ((ToHeader) plain.getHeader(ToHeader.NAME)).getAddress().getURI()).getHost());
    }

    @Test
    public void registerInviteMessageAndByeGoOutAndTheirAnswersAreHandled() throws Exception {
        final SipHandler h = handler();
        // register returns once the request is on its way; the online status only turns true after
        // the peer's 200 has been handled.
        assertTrue(h.register());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return h.getOnlineStatus();
            }
        });

        // The peer answers the INVITE with an SDP offering PCMU on its RTP socket, and the handler
        // must both report connected and send an ACK.
        h.invite("bob");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("connected") && peer.got("ACK ");
            }
        });
        assertTrue(peer.got("INVITE sip:bob@") && peer.requests.toString().contains("m=audio"));
        DatagramPacket rtp = new DatagramPacket(new byte[2048], 2048);
        // The timeout makes a missing RTP packet fail the test after 5 seconds instead of
        // blocking.
        peer.rtp.setSoTimeout(5000);
        peer.rtp.receive(rtp);
        // In the RTP header, a first byte of 0x80 is version 2 with no padding, extension or
        // CSRCs. Masking the second byte with 0x7F drops the marker bit and leaves payload type 0,
        // the PCMU the peer answered with.
        assertEquals(0x80, rtp.getData()[0] & 0xFF);
        assertEquals(0, rtp.getData()[1] & 0x7F);

        // The peer answers the MESSAGE with 200, which reaches the listener as messageResponse
        // with status 200.
        assertTrue(h.sendMessage("sid", "bob", null, "hello"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("messageResponse 200");
            }
        });

        h.sendBye();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return peer.got("BYE ");
            }
        });
    }

    @Test
    public void aCallToTheUserIdRingsWithTheToOfTheInviteAsTheCalledParty() throws Exception {
        final SipHandler h = handler();
        // peer.client is taken from the source of the handler's datagrams, so it only becomes set
        // after the handler has sent something, and the raw INVITE is sent there.
        assertTrue(h.register());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return peer.client != null;
            }
        });
        String invite = "INVITE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.sip.getLocalPort() + ";branch=z9hG4bKring\r\n"
                + "From: <sip:carol@127.0.0.1>;tag=carol\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: ring-to-user-id\r\nCSeq: 1 INVITE\r\n"
                + "Contact: <sip:carol@127.0.0.1:" + peer.sip.getLocalPort() + ">\r\nMax-Forwards: 70\r\nContent-Length: 0\r\n\r\n";
        byte[] out = invite.getBytes(StandardCharsets.UTF_8);
        peer.sip.send(new DatagramPacket(out, out.length, peer.client));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The ring callback is expected to name the caller from From and the called party
                // from the INVITE's To, here the user id alice.
                return events.contains("ring carol to alice");
            }
        });
        h.sendRejectCall();
        // The call is rejected, and the line is put back to idle for the tests that follow.
        h.lines.get(0).setClientStatus(SipHandler.ST_IDLE); // the other tests place calls on this line
    }

    @Test
    public void anInviteWithASeenCallIdIsAnsweredBusyWhileEveryLineIsBusy() throws Exception {
        final SipHandler h = handler();
        assertTrue(h.register());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return peer.client != null;
            }
        });
        // ST_SERVER marks the only line as taken.
        h.lines.get(0).setClientStatus(SipHandler.ST_SERVER); // the only line is in a call
        try {
            // Both INVITEs share the Call-ID busy-twice but differ in CSeq and branch. Each must
            // get its own 486 carrying its branch, so a repeated Call-ID is still answered busy.
            for (final int cseq : new int[] {1, 2}) { // the caller tries the same call again
                final String branch = "z9hG4bKbusy" + cseq;
                String invite = "INVITE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.sip.getLocalPort() + ";branch=" + branch + "\r\n"
                        + "From: <sip:carol@127.0.0.1>;tag=carol\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: busy-twice\r\nCSeq: " + cseq + " INVITE\r\n"
                        + "Contact: <sip:carol@127.0.0.1:" + peer.sip.getLocalPort() + ">\r\nMax-Forwards: 70\r\nContent-Length: 0\r\n\r\n";
                byte[] out = invite.getBytes(StandardCharsets.UTF_8);
                peer.sip.send(new DatagramPacket(out, out.length, peer.client));
                await(new Callable<Boolean>() {
                    public Boolean call() {
                        // The peer records responses as well as requests, so the handler's 486
                        // shows up in peer.requests.
                        for (String r : peer.requests)
                            if (r.startsWith("SIP/2.0 486") && r.contains(branch))
                                return true;
                        return false;
                    }
                });
            }
        } finally {
            h.lines.get(0).setClientStatus(SipHandler.ST_IDLE);
        }
    }

    @Test
    public void aRegisterRefusedAgainWithItsCredentialsIsNotSentAThirdTime() throws Exception {
        final SipHandler h = handler();
        // Earlier tests have already registered with the same peer, so only REGISTERs beyond this
        // count are looked at.
        final int before = peer.count("REGISTER ");
        peer.challengeRegister = true;
        try {
            assertTrue(h.register());
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // The first REGISTER is challenged, and the second one, sent with credentials,
                    // is challenged again.
                    return peer.count("REGISTER ") >= before + 2;
                }
            });
            // One more second without a third REGISTER shows that the handler stops after the
            // second refusal.
            Thread.sleep(1000);
            assertEquals(before + 2, peer.count("REGISTER "));
        } finally {
            peer.challengeRegister = false;
        }
    }

    /**
     * Answers every request but ACK with 200 OK, or a REGISTER with a digest challenge while challengeRegister is set;
     * an INVITE gets a PCMU answer pointing at its RTP socket.
     */
    static class Peer implements Runnable {
        /**
         * Both sockets bind to a free port on loopback: sip for signalling, and rtp as the media
         * target named in INVITE answers.
         */
        final DatagramSocket sip, rtp;
        final List<String> requests = new CopyOnWriteArrayList<String>();
        volatile SocketAddress client; // where the handler's requests come from
        /**
         * The test thread sets this flag and the peer thread reads it; volatile makes the change
         * visible between them.
         */
        volatile boolean challengeRegister;

        Peer() throws Exception {
            sip = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        }

        int count(String start) {
            int n = 0;
            for (String r : requests)
                if (r.startsWith(start))
                    n++;
            return n;
        }

        boolean got(String start) {
            for (String r : requests)
                if (r.startsWith(start))
                    return true;
            return false;
        }

        public void run() {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
                    sip.receive(p);
                    String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    requests.add(req);
                    client = p.getSocketAddress();
                    // ACKs and responses, which start with "SIP/", are recorded but not answered.
                    if (req.startsWith("ACK ") || req.startsWith("SIP/"))
                        continue;
                    String body = !req.startsWith("INVITE ") ? "" : "v=0\r\no=peer 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio "
                            + rtp.getLocalPort() + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
                    StringBuilder r = new StringBuilder(challengeRegister && req.startsWith("REGISTER ")
                            ? "SIP/2.0 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"peer\", nonce=\"n1\", algorithm=MD5\r\n"
                            : "SIP/2.0 200 OK\r\n");
                    // Header lines are read up to the empty line that ends the header section.
                    // Only Via, From, Call-ID and CSeq are copied, and To gets ;tag=peer when it
                    // has no tag yet.
                    for (String line : req.split("\r\n")) {
                        if (line.isEmpty())
                            break;
                        // A line without a colon gives indexOf -1, so Math.max yields an empty
                        // name that matches none of the headers.
                        String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim();
                        if (name.matches("(?i)Via|From|Call-ID|CSeq"))
                            r.append(line).append("\r\n");
                        else if (name.equalsIgnoreCase("To"))
                            r.append(line).append(line.contains(";tag=") ? "" : ";tag=peer").append("\r\n");
                    }
                    r.append("Contact: <sip:peer@127.0.0.1:").append(sip.getLocalPort()).append(">\r\n");
                    if (!body.isEmpty())
                        r.append("Content-Type: application/sdp\r\n");
                    // Content-Length counts characters, which equals the byte count because the
                    // SDP body is ASCII.
                    r.append("Content-Length: ").append(body.length()).append("\r\n\r\n").append(body);
                    byte[] out = r.toString().getBytes(StandardCharsets.UTF_8);
                    // The reply goes back to the address the request came from.
                    sip.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
            }
        }
    }
}
