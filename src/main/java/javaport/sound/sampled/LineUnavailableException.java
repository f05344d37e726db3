/*
 * Checked exception that Line.open and Mixer.getLine declare when a line cannot be had, with or
 * without a message.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.LineUnavailableException. */
public class LineUnavailableException extends Exception {
    public LineUnavailableException() { }

    public LineUnavailableException(String message) { super(message); }
}
