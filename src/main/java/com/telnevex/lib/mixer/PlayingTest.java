/*
 * Plays a short test ringtone on a chosen speaker in its own thread. run lets only one instance
 * play at a time across the process. play then fetches an .au file by URL, converts it to 8 kHz
 * PCM through a sample-rate converter, and buffers the bytes in memory. It writes them to a source
 * data line opened either on the default output or on the mixer that audioControl maps from the
 * speaker mixer. Failures are printed and end playback early.
 */
package com.telnevex.lib.mixer;

import com.telnevex.sip.audio.AudioUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.SourceDataLine;
import javaport.sound.sampled.UnsupportedAudioFileException;

import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;

public class PlayingTest extends Thread {

    /**
     * Static, so the one-at-a-time rule spans every PlayingTest instance. Volatile, so the
     * unguarded reset in run's finally becomes visible to other threads.
     */
    private static volatile boolean isRunning = false;
    private AudioControl audioControl = null;
    private Mixer speakerMixer = null;
    
    public PlayingTest(final AudioControl audioControl, final Mixer speakerMixer) {
        this.audioControl = audioControl; 
        this.speakerMixer = speakerMixer;
    }
    
    /**
     * Buffers up to five seconds of the test ringtone as 8 kHz PCM and plays it
     * on the selected speaker.
     */
    @Override
    public void run() {
        // Check and set happen under the class lock, so two threads started together cannot both
        // pass. A thread that finds playback already running returns without playing.
        synchronized ( PlayingTest.class ) {
            if ( isRunning )
                return;
            
            isRunning = true;
        }
        
        try {
            play();
        } finally {
            // Cleared in finally, so an exception in play cannot leave later tests blocked for
            // good.
            isRunning = false;
        }
    }
    
    private void play() {
        AudioFormat     format        = null;
        SourceDataLine  sourceLine    = null;
        int             CHUNK_SIZE    = 0;
        
        AudioInputStream ais = null;
        try {
            ais = AudioSystem.getAudioInputStream(new URL ("http://www.voiceapp.example/app/audio/ringtone.au"));
        } catch (UnsupportedAudioFileException e2) {
            e2.printStackTrace();
            return;
        } catch (IOException e2) {
            e2.printStackTrace();
            return;
        }
        
        final AudioFormat endFormat = AudioUtil.getPCMFormat8000();
        final int endFrameSize = AudioUtil.getPCMBufferSize( endFormat );
        
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(10000);
        // The limit is wall-clock time spent reading, not audio duration; reading also stops
        // earlier at end of stream.
        final long endTs = System.currentTimeMillis() + 5000;
        final byte[] frame = new byte [endFrameSize];

        final SampleRateConversionProvider srcp = new SampleRateConversionProvider();
        // The converter wraps the source stream, so reads from it already return 8 kHz PCM in
        // endFormat.
        final AudioInputStream audioInputStream = srcp.getAudioInputStream( endFormat, ais );
        boolean readFailed = false;
        
        while( System.currentTimeMillis() <  endTs ) {
            try {
                final int r = audioInputStream.read(frame, 0, frame.length);
                
                if ( r == -1 ) 
                    break;
                
                bos.write( frame, 0, r);
            } catch (final Exception e1) {
                e1.printStackTrace();
                readFailed = true;
                break;
            }
        }
        
        try {
            audioInputStream.close();
            ais.close();
        } catch (final IOException e1) {
            e1.printStackTrace();
        }
        
        // A read error discards everything buffered, while end of stream or the time limit keeps
        // the buffered audio for playback.
        if ( readFailed )
            return;
        
        /*
         * Get the required audiostream.
         */
        format   = endFormat;
        final int bufferSize = AudioUtil.getPCMBufferSize( format );
        CHUNK_SIZE = bufferSize;

        try {
            if ( speakerMixer == null )
                sourceLine = AudioSystem.getSourceDataLine( format );
            else {
                // The speaker mixer is mapped through audioControl to one of the source-data-line
                // mixers; if none matches, nothing plays.
                final Mixer m = audioControl.getLineMixerbyPortMixer( speakerMixer, audioControl.getSourceDLMixers() );
                
                if ( m == null )
                    return;
                
                sourceLine = AudioSystem.getSourceDataLine( format, m.getMixerInfo());
            }  
            
             /*
             * Open the line.
             */
             sourceLine.open ( format, bufferSize*4 );
        }
        catch ( final LineUnavailableException e ) {
            e.printStackTrace();
            return;
        }
        catch ( final SecurityException e ) {
            e.printStackTrace();
            return;
        }
        catch ( final Exception e ) {
            e.printStackTrace();
            return;
        }
        
        /*
         * Play the buffered audio.
         */
        final ByteArrayInputStream in      = new ByteArrayInputStream ( bos.toByteArray() );
        final int                  nBytes  = CHUNK_SIZE;
        final byte                 chunk[] = new byte[nBytes];
        
        sourceLine.start();
        
        // This loop runs exactly once, so the buffer is played a single time.
        for ( int j = 0; j < 1; j++ ) {
            while (in.available() > 0) {
                int total = 0;
                int cnt   = 0;
                int left  = 0;
                
                try {
                    final int size = in.read(chunk);
                    left = size;
                    
                    // write may accept fewer bytes than offered, so total and left advance until
                    // the whole chunk has been written.
                    while ( left > 0 ) {
                        cnt = sourceLine.write(chunk, total, left);
                        left -= cnt;
                        total += cnt;
                    }
                } catch ( final Exception e ) {
                    // A failed read or write is printed, and the outer loop carries on with the
                    // next chunk.
                    e.printStackTrace();                
                }
            }
        }
        
        // drain blocks until the queued audio has finished playing, so close does not cut off the
        // tail.
        sourceLine.drain();
        sourceLine.close();        
    }
}
