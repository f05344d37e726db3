/*
 * Describes a line that moves audio data: start, stop, drain and flush, plus queries for format,
 * buffer size and frame position. Its Info adds to Line.Info an optional format and a buffer size.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.DataLine. */
public interface DataLine extends Line {
    class Info extends Line.Info {
        private final AudioFormat[] formats;
        private final int bufferSize;

        /**
         * Without a size, the Info stores AudioSystem.NOT_SPECIFIED, and getMaxBufferSize returns
         * that value unchanged.
         */
        public Info(Class<?> lineClass, AudioFormat format) { this(lineClass, format, AudioSystem.NOT_SPECIFIED); }

        public Info(Class<?> lineClass, AudioFormat format, int bufferSize) {
            super(lineClass);
            // A null format gives an empty array, so getFormats returns no entries and toString
            // leaves out the "supporting format" part.
            this.formats = format == null ? new AudioFormat[0] : new AudioFormat[] {format};
            this.bufferSize = bufferSize;
        }

        public AudioFormat[] getFormats() { return formats.clone(); }

        public int getMaxBufferSize() { return bufferSize; }

        @Override public String toString() { return super.toString() + (formats.length > 0 ? " supporting format " + formats[0] : ""); }
    }

    void drain();

    void flush();

    void start();

    void stop();

    boolean isRunning();

    boolean isActive();

    AudioFormat getFormat();

    int getBufferSize();

    int available();

    int getFramePosition();

    long getLongFramePosition();
}
