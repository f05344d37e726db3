/*
 * Callback interface that receives a LineEvent through update.
 */
package javaport.sound.sampled;

/** Port of javax.sound.sampled.LineListener. */
public interface LineListener extends java.util.EventListener {
    void update(LineEvent event);
}
