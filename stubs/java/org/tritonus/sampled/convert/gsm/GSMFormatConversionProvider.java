// Stands in for Tritonus's GSMFormatConversionProvider on the javaport.sound.sampled types (Debian's tritonus_gsm.jar holds
// one under this name on javax.sound.sampled; this source shadows it). GSM 06.10 frames come from the jar's lowlevel codec.
package org.tritonus.sampled.convert.gsm;

import java.io.IOException;
import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class GSMFormatConversionProvider {
    private static final int FRAME = 33, SAMPLES = 160;

    /** 16 bit PCM at 8 kHz to GSM (33 byte frames), or GSM to 16 bit PCM. */
    public AudioInputStream getAudioInputStream(final AudioFormat target, final AudioInputStream source) {
        // Nothing is checked: the direction comes only from whether the target encoding's name
        // starts with GSM, and the source is read as 16 bit mono PCM or 33 byte GSM frames
        // whatever its format says. Tritonus, as a Java Sound FormatConversionProvider, instead
        // throws IllegalArgumentException for a conversion it does not support.
        final boolean encode = target.getEncoding().toString().startsWith("GSM");
        final boolean big = encode ? source.getFormat().isBigEndian() : target.isBigEndian();
        InputStream s = new InputStream() {
            private final Encoder encoder = new Encoder();
            private final GSMDecoder decoder = new GSMDecoder();
            private final byte[] in = new byte[encode ? SAMPLES * 2 : FRAME];
            private final short[] pcm = new short[SAMPLES];

            @Override public int read() { throw new UnsupportedOperationException(); }

            @Override public int read(byte[] b, int off, int len) throws IOException {
                int n = 0, out = encode ? FRAME : SAMPLES * 2;
                int got = 0;
                while (len - n >= out && (got = fill()) > 0) {
                    if (encode) {
                        for (int i = 0; i < SAMPLES; i++) {
                            pcm[i] = big ? (short) ((in[2 * i] << 8) | (in[2 * i + 1] & 0xff)) : (short) ((in[2 * i + 1] << 8) | (in[2 * i] & 0xff));
                        }
                        byte[] frame = new byte[FRAME];
                        encoder.encode(pcm, frame);
                        System.arraycopy(frame, 0, b, off + n, FRAME);
                    } else {
                        try {
                            decoder.decode(in, 0, b, off + n, big);
                        } catch (InvalidGSMFrameException e) {
                            throw new IOException(e);
                        }
                    }
                    n += out;
                    if (source.available() < in.length) break;
                }
                return n == 0 && got < 0 ? -1 : n;
            }

            /** 1 when a whole frame came in, 0 when nothing is there yet, -1 at the end */
            private int fill() throws IOException {
                int n = 0;
                while (n < in.length) {
                    int r = source.read(in, n, in.length - n);
                    if (r < 0 || r == 0 && n == 0) return r;
                    n += r;
                }
                return 1;
            }
        };
        AudioFormat f = encode ? new AudioFormat(target.getEncoding(), 8000f, AudioSystem.NOT_SPECIFIED, 1, FRAME, 50f, false)
                : new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 1, 2, 8000f, big);
        long frames = source.getFrameLength();
        return new AudioInputStream(s, f, frames == AudioSystem.NOT_SPECIFIED ? frames : encode ? frames / SAMPLES : frames * SAMPLES);
    }
}
