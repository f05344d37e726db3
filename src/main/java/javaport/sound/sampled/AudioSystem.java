/*
 * Hands out the single Android mixer and its lines, builds format-converting streams and parses
 * WAV and AU headers into AudioInputStreams. Every line request goes through AndroidMixer.get(),
 * so all callers share the same ports. GSM and PCM rate changes go to the Tritonus providers,
 * while G.711 to and from 16-bit PCM is done here with TConversionTool.
 */
package javaport.sound.sampled;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;
import org.tritonus.share.sampled.TConversionTool;

/** Port of javax.sound.sampled.AudioSystem: one mixer on Android's AudioTrack and AudioRecord, G.711/GSM/rate conversion, WAV and AU files. */
public class AudioSystem {
    public static final int NOT_SPECIFIED = -1;

    private AudioSystem() { }

    public static Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {AndroidMixer.INFO}; }

    public static Mixer getMixer(Mixer.Info info) {
        // Null means the default mixer; any info other than the mixer's own constant, compared by
        // identity, is refused.
        if (info != null && info != AndroidMixer.INFO) throw new IllegalArgumentException("no mixer " + info);
        return AndroidMixer.get();
    }

    public static boolean isLineSupported(Line.Info info) { return AndroidMixer.get().isLineSupported(info); }

    public static Line getLine(Line.Info info) throws LineUnavailableException { return AndroidMixer.get().getLine(info); }

    public static SourceDataLine getSourceDataLine(AudioFormat format) throws LineUnavailableException {
        return getSourceDataLine(format, null);
    }

    public static SourceDataLine getSourceDataLine(AudioFormat format, Mixer.Info mixer) throws LineUnavailableException {
        return (SourceDataLine) getMixer(mixer).getLine(new DataLine.Info(SourceDataLine.class, format));
    }

    public static TargetDataLine getTargetDataLine(AudioFormat format) throws LineUnavailableException {
        return getTargetDataLine(format, null);
    }

    public static TargetDataLine getTargetDataLine(AudioFormat format, Mixer.Info mixer) throws LineUnavailableException {
        return (TargetDataLine) getMixer(mixer).getLine(new DataLine.Info(TargetDataLine.class, format));
    }

    /** Converts between 16 bit PCM and ULAW, ALAW or GSM, and between PCM sample rates. */
    public static AudioInputStream getAudioInputStream(final AudioFormat target, final AudioInputStream source) {
        final AudioFormat from = source.getFormat();
        // Fields left NOT_SPECIFIED in the target act as wildcards, so a loosely given target can
        // return the source itself.
        if (target.matches(from)) return source;
        final AudioFormat.Encoding te = target.getEncoding(), fe = from.getEncoding();
        // GSM is detected by encoding name prefix on either side.
        if (te.toString().startsWith("GSM") || fe.toString().startsWith("GSM")) {
            return new GSMFormatConversionProvider().getAudioInputStream(target, source);
        }
        if (te.equals(fe) && te.equals(AudioFormat.Encoding.PCM_SIGNED)) {
            return new SampleRateConversionProvider().getAudioInputStream(target, source);
        }
        // Beyond those routes only G.711 at one rate is handled: encoding when the source is
        // 16-bit signed PCM, decoding when the target is, with law naming the companded side.
        // Example: 16-bit PCM at 8000 Hz to ULAW at 8000 Hz encodes with law ULAW; a rate change
        // or any other pair throws.
        final boolean encode = fe.equals(AudioFormat.Encoding.PCM_SIGNED) && from.getSampleSizeInBits() == 16;
        final AudioFormat.Encoding law = encode ? te : fe;
        boolean decode = te.equals(AudioFormat.Encoding.PCM_SIGNED) && target.getSampleSizeInBits() == 16;
        if (!(encode || decode) || !(law.equals(AudioFormat.Encoding.ULAW) || law.equals(AudioFormat.Encoding.ALAW))
                || target.getSampleRate() != from.getSampleRate()) {
            throw new IllegalArgumentException("Unsupported conversion: " + target + " from " + from);
        }
        final boolean ulaw = law.equals(AudioFormat.Encoding.ULAW);
        InputStream converted = new InputStream() {
            @Override public int read() { throw new UnsupportedOperationException(); }

            @Override public int read(byte[] b, int off, int len) throws IOException {
                // Encoding gives one byte per two input bytes and decoding two per input byte: a
                // 160-byte encoded read pulls 320 PCM bytes, a 320-byte decoded read pulls 160 law
                // bytes. An odd decoded length is rounded down to whole samples.
                int samples = encode ? len : len / 2;
                byte[] in = new byte[encode ? samples * 2 : samples];
                int n = source.read(in, 0, in.length);
                // 0 and -1 from the source pass through, so the end of the source ends this
                // stream.
                if (n <= 0) return n;
                if (encode) {
                    n /= 2;
                    if (ulaw) TConversionTool.pcm162ulaw(in, 0, b, off, n, from.isBigEndian());
                    else TConversionTool.pcm162alaw(in, 0, b, off, n, from.isBigEndian());
                    return n;
                }
                if (ulaw) TConversionTool.ulaw2pcm16(in, 0, b, off, n, target.isBigEndian());
                else TConversionTool.alaw2pcm16(in, 0, b, off, n, target.isBigEndian());
                return n * 2;
            }
        };
        // The rate is unchanged and each sample maps to one sample, so the source frame count
        // carries over.
        long length = source.getFrameLength();
        return new AudioInputStream(converted, target, length);
    }

    public static AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
        return getAudioInputStreamOrClose(url.openStream());
    }

    public static AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
        return getAudioInputStreamOrClose(new FileInputStream(file));
    }

    /** The stream this class opened itself is closed when its header can't be read. */
    private static AudioInputStream getAudioInputStreamOrClose(InputStream s) throws UnsupportedAudioFileException, IOException {
        try {
            return getAudioInputStream(s);
        } catch (UnsupportedAudioFileException | IOException | RuntimeException e) {
            // Only streams this class opened are closed here; a stream passed to
            // getAudioInputStream(InputStream) stays the caller's to close.
            s.close();
            throw e;
        }
    }

    /** Reads the header of a WAV (RIFF, PCM) or AU (ULAW, ALAW, PCM) stream. */
    public static AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
        DataInputStream in = new DataInputStream(stream.markSupported() ? stream : new BufferedInputStream(stream));
        int magic = in.readInt();
        // After the magic come the big-endian data offset, data size, encoding code, rate and
        // channels, 24 bytes in all, so the header up to the offset is skipped.
        if (magic == 0x2e736e64) { // ".snd"
            int offset = in.readInt(), size = in.readInt(), code = in.readInt(), rate = in.readInt(), channels = in.readInt();
            in.skipBytes(offset - 24);
            // Codes 1 and 27 are ULAW and ALAW, 2 and 3 are signed PCM of 8 and 16 bits; other
            // codes are refused.
            AudioFormat.Encoding enc = code == 1 ? AudioFormat.Encoding.ULAW : code == 27 ? AudioFormat.Encoding.ALAW
                    : code == 2 || code == 3 ? AudioFormat.Encoding.PCM_SIGNED : null;
            if (enc == null) throw new UnsupportedAudioFileException("AU encoding " + code);
            int bits = code == 3 ? 16 : 8;
            AudioFormat f = new AudioFormat(enc, rate, bits, channels, bits / 8 * channels, rate, true);
            // A negative size leaves the length open; otherwise frames are bytes over frame size,
            // so 16000 bytes of 16-bit mono give 8000.
            return new AudioInputStream(in, f, size < 0 ? NOT_SPECIFIED : size / f.getFrameSize());
        }
        if (magic != 0x52494646) throw new UnsupportedAudioFileException("neither WAV nor AU"); // "RIFF"
        in.readInt();
        if (in.readInt() != 0x57415645) throw new UnsupportedAudioFileException("RIFF but not WAVE");
        AudioFormat f = null;
        while (true) {
            // DataInputStream reads big-endian, so chunk ids compare as their ASCII bytes while
            // sizes and fmt fields are byte-reversed from little-endian. The loop ends only at the
            // data chunk; a stream that ends first makes readInt throw EOFException.
            int id = in.readInt(), size = Integer.reverseBytes(in.readInt());
            if (id == 0x666d7420) { // "fmt "
                int code = Short.reverseBytes(in.readShort()), channels = Short.reverseBytes(in.readShort());
                int rate = Integer.reverseBytes(in.readInt());
                in.readInt();
                int block = Short.reverseBytes(in.readShort()), bits = Short.reverseBytes(in.readShort());
                // Extra fmt bytes past the 16 read, plus the pad byte of an odd-sized chunk, are
                // skipped.
                in.skipBytes(size - 16 + (size & 1));
                // Code 1 is PCM, unsigned at 8 bits and signed above that; 6 and 7 are ALAW and
                // ULAW.
                AudioFormat.Encoding enc = code == 1 ? (bits > 8 ? AudioFormat.Encoding.PCM_SIGNED : AudioFormat.Encoding.PCM_UNSIGNED)
                        : code == 6 ? AudioFormat.Encoding.ALAW : code == 7 ? AudioFormat.Encoding.ULAW : null;
                if (enc == null) throw new UnsupportedAudioFileException("WAV format " + code);
                f = new AudioFormat(enc, rate, bits, channels, block, rate, false);
            } else if (id == 0x64617461) { // "data"
                if (f == null) throw new UnsupportedAudioFileException("WAV data before fmt");
                // The frame count is data size over block size: 32000 bytes with 2-byte blocks
                // give 16000 frames.
                return new AudioInputStream(in, f, size / f.getFrameSize());
            } else {
                // Other chunks are skipped along with their pad byte.
                in.skipBytes(size + (size & 1));
            }
        }
    }
}
