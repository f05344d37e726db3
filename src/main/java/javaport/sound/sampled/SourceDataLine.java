package javaport.sound.sampled;

/** Port of javax.sound.sampled.SourceDataLine: a line that plays what is written to it. */
public interface SourceDataLine extends DataLine {
    void open(AudioFormat format, int bufferSize) throws LineUnavailableException;

    void open(AudioFormat format) throws LineUnavailableException;

    int write(byte[] b, int off, int len);
}
