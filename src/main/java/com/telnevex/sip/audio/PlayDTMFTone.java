/*
 * Plays DTMF key tones from audio clips on the classpath, on a new thread for each request.
 * playNumber and playTone map digits or tone codes to resource paths through getRessourceForTone,
 * store the list in soundFiles and start a thread that runs run on this same object. run reads
 * each clip fully into memory and writes it to one output line, draining after each clip so the
 * tones play one after another in order.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;

import java.net.URL;
import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.SourceDataLine;

public class PlayDTMFTone implements Runnable {

    protected LinkedList<String> soundFiles = new LinkedList<String>();



    public void playNumber(String n) {
        // All non-digits are stripped, so "+491234" yields the six tones 4, 9, 1, 2, 3 and 4; an
        // input with no digits starts a thread that plays nothing.
        n = n.replaceAll("[^0-9]*","");
        LinkedList<String> files = new LinkedList<String>();
        for (int i = 0 ; i < n.length() ; i++) {
            // Subtracting 48, the character code of '0', turns the digit character into its
            // numeric value.
            int number = n.charAt(i) - 48;
            String ressource = getRessourceForTone(number);
            files.add(ressource);
        }
        soundFiles = files;

        new Thread(this).start();        
    }

    public void playTone(int tone) {
        LinkedList<String> files = new LinkedList<String>();
        String ressource = getRessourceForTone(tone);
        files.add(ressource);
        soundFiles = files;
        new Thread(this).start();


    }

    protected String getRessourceForTone(String tone) {
        return getRessourceForTone(Integer.parseInt(tone));
    }

    /**
     * Tones 0 to 9 get a numbered file, 10 gets the star clip and 11 the hash clip.
     */
    protected String getRessourceForTone(int tone) {
        String ressource = "com/telnevex/sip/audio/dtmftones/Dtmf-";
        if (tone <= 9)
            ressource = "com/telnevex/sip/audio/dtmftones/Dtmf-"+tone+".au";
        if (tone == 10)
            ressource += "star.au";
        if (tone == 11)
            ressource += "hash.au";

        return ressource;
        
    }


    public static void main(String[] args) {        
        (new PlayDTMFTone()).playNumber("+491234");
    }


    

    public void run() {
        SourceDataLine line = null;
        try {
            for (String file : soundFiles) {
                URL url = this.getClass().getClassLoader().getResource(file);
                // A clip that is not on the classpath is logged and skipped, so the remaining
                // tones still play.
                if (url == null) {
                   SipLogger.debug("PlayDTMFTone: SoundFile not found : "+file);
                   continue;
                }
                AudioInputStream in =  AudioSystem.getAudioInputStream(url);
                AudioFormat format = in.getFormat();
                int totalFramesRead = (int) (format.getFrameSize() * in.getFrameLength());        
                byte[] audioData = new byte[totalFramesRead];
                in.read(audioData,0,audioData.length);
                in.close();
                // The line is opened once, with the format of the first clip found and a
                // 10000-byte buffer, and reused for every later clip.
                if (line == null) {
                    line = AudioSystem.getSourceDataLine(format);
                    line.open(format,10000);
                    line.start();
                }
                if (line != null) {
                    line.write(audioData,0,audioData.length);
                    line.drain();
                }
            }
            
        } catch (Exception e) {e.printStackTrace();}
        finally {
            // The line is released even when reading or playback throws.
            if (line != null) {
                line.flush();
                line.stop();
                line.close();
            }
        }
        System.out.println("Exit Thread!");

    }
}
