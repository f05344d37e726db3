/*
 * Sends two RTP packets from one session to another over loopback. It checks that the receiver
 * sees payload type 8, consecutive sequence numbers, timestamps 160 apart, the sender's SSRC, a
 * 160-byte length and the first payload byte. The listener copies these fields into a queue on the
 * receiving side, and the test thread polls that queue with a timeout.
 */
package com.telnevex.rtpv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTPSessionTest {

    @Test
    public void packetsSentOverLoopbackArriveWithTheirHeaderFields() throws Exception {
        final BlockingQueue<long[]> received = new LinkedBlockingQueue<long[]>();
        RTPSocket.setUseDatagramChannel(false); // C2CallSdk.init, run by other tests in this JVM, switches to channels
        // Port 0 lets the system pick a free port; the sender is later aimed at the port read back
        // from the receiver's datagram socket.
        RTPSession receiver = new RTPSession("127.0.0.1", 0);
        receiver.setRTPListener(new RTPListener() {
            public void handleRTPEvent(RTPPacket p) {
                received.add(new long[] {p.getPayloadType(), p.getSequenceNumber(), p.getTimeStamp(), p.getSsrc(), p.getDataLength(), p.getData()[0]});
            }

            public void notifyClose() {
            }
        });
        receiver.startSession();
        RTPSession sender = new RTPSession("127.0.0.1", 0);
        sender.setPayloadType(8);
        sender.setReceiver("127.0.0.1", receiver.getPrimarayRTPHandler().getSocket().getDatagramSocket().getLocalPort());
        byte[] payload = new byte[160];
        payload[0] = 42;
        try {
            sender.sendRTPPacket(payload);
            sender.sendRTPPacket(payload);
            // Each poll waits up to 5 seconds. If no packet arrives, both are null; if only one
            // arrives, second is null. A non-null second therefore means first is non-null too.
            long[] first = received.poll(5, TimeUnit.SECONDS), second = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(second);
            assertEquals(8, first[0]);
            assertEquals(first[1] + 1, second[1]);
            // With 160 payload bytes in each packet, the timestamp of the second packet is 160
            // ahead of the first.
            assertEquals(first[2] + 160, second[2]);
            assertEquals(sender.ssrc, first[3]);
            assertEquals(sender.ssrc, second[3]);
            assertEquals(160, first[4]);
            assertEquals(42, first[5]);
        } finally {
            // Both sessions are stopped even when an assertion fails, so their sockets and threads
            // do not outlive the test.
            sender.stopSession();
            receiver.stopSession();
        }
    }
}
