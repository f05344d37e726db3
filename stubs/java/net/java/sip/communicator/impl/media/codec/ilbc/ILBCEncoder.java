// Stands in for SIP Communicator's iLBC encoder (not served). Not iLBC: each 20 ms frame of 16 bit little-endian
// PCM at 8 kHz (160 samples) becomes 160 bytes of G.711 u-law, which the ILBCDecoder stand-in turns back.
package net.java.sip.communicator.impl.media.codec.ilbc;

import org.tritonus.share.sampled.TConversionTool;

public class ILBCEncoder {
    static final int SAMPLES = 160;

    public void open() { }

    public int getEncodedPacketSize() { return SAMPLES; }

    /** Encodes the whole samples of in[0..inLength) into out; returns the number of bytes written. */
    public int process(byte[] in, int inLength, byte[] out, int outLength) {
        int n = Math.min(inLength / 2, outLength);
        TConversionTool.pcm162ulaw(in, 0, out, 0, n, false);
        return n;
    }
}
