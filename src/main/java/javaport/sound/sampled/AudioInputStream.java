/*
 * Wraps a byte stream, a file body or a capture line, and hands it out in whole frames while
 * counting the frames read. framePos advances in read and skip and bounds both read and available
 * when a frame length is known. A length of NOT_SPECIFIED leaves the stream unbounded.
 */
package javaport.sound.sampled;

import java.io.IOException;
import java.io.InputStream;

/** Port of javax.sound.sampled.AudioInputStream: a stream of whole frames of a known format. */
public class AudioInputStream extends InputStream {
    private final InputStream stream;
    protected AudioFormat format;
    protected long frameLength, framePos;
    protected int frameSize;

    public AudioInputStream(InputStream stream, AudioFormat format, long length) {
        this.stream = stream;
        this.format = format;
        this.frameLength = length;
        // A format without a positive frame size treats single bytes as frames.
        this.frameSize = format.getFrameSize() > 0 ? format.getFrameSize() : 1;
    }

    public AudioInputStream(final TargetDataLine line) {
        this(new InputStream() {
            // Single-byte reads are refused here; a line is read only in blocks, and its length is
            // NOT_SPECIFIED, so reads never hit a frame limit.
            @Override public int read() { throw new UnsupportedOperationException(); }

            @Override public int read(byte[] b, int off, int len) { return line.read(b, off, len); }

            @Override public int available() { return line.available(); }
        }, line.getFormat(), AudioSystem.NOT_SPECIFIED);
    }

    public AudioFormat getFormat() { return format; }

    public long getFrameLength() { return frameLength; }

    @Override public int read() throws IOException {
        if (frameSize != 1) throw new IOException("frame size is " + frameSize + " bytes");
        byte[] b = new byte[1];
        return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
    }

    /** Reads whole frames only, up to the stream's frame length. */
    @Override public int read(byte[] b, int off, int len) throws IOException {
        // Example with 4-byte frames, a length of 100 and 98 frames read: len 10 drops to 8, then
        // is held to the 2 remaining frames, also 8 bytes. Once framePos reaches 100 the next call
        // returns -1.
        len -= len % frameSize;
        if (frameLength != AudioSystem.NOT_SPECIFIED) {
            if (framePos >= frameLength) return -1;
            len = (int) Math.min(len, (frameLength - framePos) * frameSize);
        }
        if (len == 0) return 0;
        int n = 0, r = 0;
        while (n < len) {
            r = stream.read(b, off + n, len - n);
            if (r <= 0) break;
            n += r;
            // The loop stops as soon as the running total is frame-aligned instead of waiting to
            // fill len.
            if (n % frameSize == 0) break;
        }
        if (n == 0) return r < 0 ? -1 : 0; // a line with nothing captured yet gives 0, only the end gives -1
        n -= n % frameSize;
        framePos += n / frameSize;
        return n;
    }

    @Override public long skip(long n) throws IOException {
        n -= n % frameSize;
        long s = stream.skip(n);
        framePos += s / frameSize;
        return s;
    }

    @Override public int available() throws IOException {
        int a = stream.available();
        // A known length caps the answer at the bytes of the frames left, and the result is
        // rounded down to whole frames.
        if (frameLength != AudioSystem.NOT_SPECIFIED) a = (int) Math.min(a, (frameLength - framePos) * frameSize);
        return a - a % frameSize;
    }

    @Override public void close() throws IOException { stream.close(); }

    @Override public boolean markSupported() { return false; }
}
