/*
 * Plays one audio clip from the classpath on the calling thread. play reads the whole clip into
 * memory, opens an output line whose buffer matches the clip's size, writes the clip, waits for it
 * to finish and then closes everything. As a LineListener it also prints each line event and, on
 * STOP, notifies one thread waiting on this object.
 */
package com.telnevex.sip.audio;

import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.LineEvent;
import javaport.sound.sampled.LineListener;
import javaport.sound.sampled.SourceDataLine;

public class PlaySound implements LineListener {
    protected String soundFile = null;

    public PlaySound () {

    }


    public PlaySound(String soundFile) {
        this.soundFile = soundFile;
    }


    public void play () {
        // With no file set, play returns without doing anything.
        if (soundFile == null) return;
        InputStream in = null;
        AudioInputStream stream = null;
        SourceDataLine line = null;
        try {
            in =  this.getClass().getClassLoader().getResourceAsStream(soundFile);
            stream =  AudioSystem.getAudioInputStream(in);
            AudioFormat format = stream.getFormat();
            line = AudioSystem.getSourceDataLine(format);
 
            int totalFramesRead = (int) (format.getFrameSize() * stream.getFrameLength());        
            byte[] audioData = new byte[totalFramesRead];
            stream.read(audioData,0,audioData.length);
            // The line buffer equals the clip size, so the whole clip fits in the single write
            // below.
            line.open(format,audioData.length);
            line.start();
            line.write(audioData,0,audioData.length);
            // drain blocks until the written audio has played out, so play returns only after
            // playback has finished.
            line.drain();            
            line.flush();            
            line.stop();
        } catch (Exception e) {e.printStackTrace();}
        finally {
            // Resources are closed in reverse order of opening, each in its own try, so one
            // failure does not skip the others.
            try { if (line != null) line.close(); } catch (Exception e) {}
            try { if (stream != null) stream.close(); } catch (Exception e) {}
            try { if (in != null) in.close(); } catch (Exception e) {}
        }
      
   
    }

    public void update(LineEvent evnt) {
        System.out.println("Evnt : "+evnt.getType());
        if (evnt.getType() == LineEvent.Type.STOP) {
            // wake up threads waiting for the line to stop
            synchronized(this) {
                this.notify();
            }
        }

        
    }

    public String getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }

    public static void main(String[] args) {
           
    }


}
