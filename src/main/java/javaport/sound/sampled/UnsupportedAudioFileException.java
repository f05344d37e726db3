/*
 * Checked exception that carries only a message, for audio data of a kind that cannot be read.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.UnsupportedAudioFileException. */
public class UnsupportedAudioFileException extends Exception {
    public UnsupportedAudioFileException(String message) { super(message); }
}
