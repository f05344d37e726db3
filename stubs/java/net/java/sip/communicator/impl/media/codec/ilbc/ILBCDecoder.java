// Stands in for SIP Communicator's iLBC decoder (not served): turns the ILBCEncoder stand-in's u-law packets back
// into 16 bit little-endian PCM.
package net.java.sip.communicator.impl.media.codec.ilbc;

import org.tritonus.share.sampled.TConversionTool;

public class ILBCDecoder {

    public int getMAXPacketSize() { return ILBCEncoder.SAMPLES; }

    /** Decodes in[0..inLength) into out; returns the number of PCM bytes written. */
    public int process(byte[] in, int inLength, byte[] out, int outLength) {
        int n = Math.min(inLength, outLength / 2);
        TConversionTool.ulaw2pcm16(in, 0, out, 0, n, false);
        return n * 2;
    }
}
