package javaport.sound.sampled;

/** Port of javax.sound.sampled.TargetDataLine: a line that captures sound to be read. */
public interface TargetDataLine extends DataLine {
    void open(AudioFormat format, int bufferSize) throws LineUnavailableException;

    void open(AudioFormat format) throws LineUnavailableException;

    int read(byte[] b, int off, int len);
}
