/*
 * Describes a PCM or companded sample layout and compares layouts. Fields are set once by a
 * constructor and only read afterwards. AudioSystem and the mixer's lines use matches to decide
 * whether a format fits, with NOT_SPECIFIED (-1) in a numeric field acting as a wildcard on the
 * side that calls matches.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.AudioFormat. */
public class AudioFormat {
    public static class Encoding {
        public static final Encoding PCM_SIGNED = new Encoding("PCM_SIGNED"), PCM_UNSIGNED = new Encoding("PCM_UNSIGNED"),
                ULAW = new Encoding("ULAW"), ALAW = new Encoding("ALAW");
        private final String name;

        public Encoding(String name) { this.name = name; }

        /**
         * Encodings are equal by name, so a separately built Encoding with the same name equals
         * the constant; final methods keep subclasses from changing this.
         */
        @Override public final boolean equals(Object o) { return o instanceof Encoding && name.equals(((Encoding) o).name); }

        @Override public final int hashCode() { return name.hashCode(); }

        @Override public final String toString() { return name; }
    }

    protected Encoding encoding;
    protected float sampleRate, frameRate;
    protected int sampleSizeInBits, channels, frameSize;
    protected boolean bigEndian;

    public AudioFormat(Encoding encoding, float sampleRate, int sampleSizeInBits, int channels, int frameSize, float frameRate,
                       boolean bigEndian) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.frameSize = frameSize;
        this.frameRate = frameRate;
        this.bigEndian = bigEndian;
    }

    public AudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian) {
        // Frame size is whole bytes per sample times channels: 16 bits in 2 channels gives 4, 12
        // bits mono gives 2. It is NOT_SPECIFIED when either input is, and frame rate equals
        // sample rate.
        this(signed ? Encoding.PCM_SIGNED : Encoding.PCM_UNSIGNED, sampleRate, sampleSizeInBits, channels,
                channels == AudioSystem.NOT_SPECIFIED || sampleSizeInBits == AudioSystem.NOT_SPECIFIED
                        ? AudioSystem.NOT_SPECIFIED : (sampleSizeInBits + 7) / 8 * channels, sampleRate, bigEndian);
    }

    public Encoding getEncoding() { return encoding; }

    public float getSampleRate() { return sampleRate; }

    public int getSampleSizeInBits() { return sampleSizeInBits; }

    public int getChannels() { return channels; }

    public int getFrameSize() { return frameSize; }

    public float getFrameRate() { return frameRate; }

    public boolean isBigEndian() { return bigEndian; }

    /** True when the given format can stand for this one: equal fields, or NOT_SPECIFIED here. */
    public boolean matches(AudioFormat f) {
        // Encoding must always be equal, and byte order is checked only above 8 bits. Example:
        // this format at 8000 Hz and 16 bits, with channels NOT_SPECIFIED and therefore frame size
        // NOT_SPECIFIED too, matches mono or stereo 16-bit 8000 Hz of the same byte order.
        return f.getEncoding().equals(encoding) && (channels == AudioSystem.NOT_SPECIFIED || f.getChannels() == channels)
                && (sampleRate == AudioSystem.NOT_SPECIFIED || f.getSampleRate() == sampleRate)
                && (sampleSizeInBits == AudioSystem.NOT_SPECIFIED || f.getSampleSizeInBits() == sampleSizeInBits)
                && (frameSize == AudioSystem.NOT_SPECIFIED || f.getFrameSize() == frameSize)
                && (frameRate == AudioSystem.NOT_SPECIFIED || f.getFrameRate() == frameRate)
                && (sampleSizeInBits <= 8 || f.isBigEndian() == bigEndian);
    }

    @Override public String toString() {
        return encoding + " " + sampleRate + " Hz, " + sampleSizeInBits + " bit, " + channels + " channels, " + frameSize
                + " bytes/frame, " + (bigEndian ? "big-endian" : "little-endian");
    }
}
