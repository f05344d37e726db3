// Stands in for Tritonus's sample rate converter on the javaport.sound.sampled types: 16 bit PCM from one rate to
// another by linear interpolation, channels and byte order kept from the source and the target.
package org.tritonus.sampled.convert.gsm;

import java.io.IOException;
import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

public class SampleRateConversionProvider {

    public AudioInputStream getAudioInputStream(AudioFormat target, final AudioInputStream source) {
        final AudioFormat from = source.getFormat();
        // Only the source is checked here. The target's encoding, sample size and channels are
        // ignored, and the output keeps the source's channels at 16 bit. Tritonus, as a Java Sound
        // FormatConversionProvider, instead throws IllegalArgumentException for a conversion it
        // does not support.
        if (from.getSampleSizeInBits() != 16 || !from.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
            throw new IllegalArgumentException("Unsupported conversion: " + target + " from " + from);
        }
        final int ch = from.getChannels();
        final float rate = target.getSampleRate();
        final double step = from.getSampleRate() / rate;
        final boolean inBig = from.isBigEndian(), outBig = target.isBigEndian();
        InputStream s = new InputStream() {
            private final byte[] buf = new byte[4096 - 4096 % (2 * ch)];
            private int pos, len;
            private int[] cur, next;
            private double frac;
            private boolean ended;

            @Override public int read() { throw new UnsupportedOperationException(); }

            @Override public int read(byte[] b, int off, int n) throws IOException {
                if (cur == null && (cur = frame()) == null || next == null && (next = frame()) == null) return ended ? -1 : 0;
                int w = 0;
                while (n - w >= 2 * ch) {
                    while (frac >= 1) {
                        int[] f = frame();
                        if (f == null) return w == 0 && ended ? -1 : w;
                        cur = next;
                        next = f;
                        frac -= 1;
                    }
                    for (int c = 0; c < ch; c++, w += 2) {
                        int v = (int) Math.round(cur[c] + (next[c] - cur[c]) * frac);
                        b[off + w + (outBig ? 0 : 1)] = (byte) (v >> 8);
                        b[off + w + (outBig ? 1 : 0)] = (byte) v;
                    }
                    frac += step;
                    if (pos >= len && source.available() == 0) break;
                }
                return w;
            }

            private int[] frame() throws IOException {
                if (pos >= len) {
                    len = source.read(buf, 0, buf.length);
                    pos = 0;
                    if (len <= 0) {
                        ended = len < 0;
                        return null;
                    }
                }
                int[] f = new int[ch];
                for (int c = 0; c < ch; c++, pos += 2) {
                    f[c] = inBig ? (buf[pos] << 8) | (buf[pos + 1] & 0xff) : (buf[pos + 1] << 8) | (buf[pos] & 0xff);
                }
                return f;
            }
        };
        long frames = source.getFrameLength();
        return new AudioInputStream(s, new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, ch, 2 * ch, rate, outBig),
                frames == AudioSystem.NOT_SPECIFIED ? frames : (long) (frames / step));
    }
}
