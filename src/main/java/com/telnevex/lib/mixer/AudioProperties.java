/*
 * Holds the speaker mixer, microphone mixer and microphone line chosen for audio, any of which may
 * be null, and renders them as readable text.
 */
package com.telnevex.lib.mixer;

import javaport.sound.sampled.Line;
import javaport.sound.sampled.Mixer;

/**
 * This class stores all audio-related properties e.g. for 
 * the microphone and the speaker.
 */
public class AudioProperties {
    /** the selected speaker mixer. */
    private Mixer speakerMixer;
    
    /** the selected microphone mixer. */
    private Mixer microphoneMixer;
    
    /** the selected microphone line. */
    private Line microphoneLine;
    
    /**
     * Stores the references as given. Nulls are allowed and are simply left out by toString.
     */
    public AudioProperties(final Mixer speaker, final Mixer microphone, final Line microphoneLine) {
        speakerMixer = speaker;
        microphoneMixer = microphone;
        this.microphoneLine = microphoneLine;
    }

    @Override
    public String toString() {
        // Each item that is present adds one line. When the speaker is null the text starts with a
        // newline, e.g. "\nMicrophone : X".
        String s = "";
        
        if ( getSpeakerMixer() != null )
            s += "Speaker : " + getSpeakerMixer().getMixerInfo().getName();
            
        if ( getMicrophoneMixer() != null )
            s += "\nMicrophone : " + getMicrophoneMixer().getMixerInfo().getName();
        
        if ( getMicrophoneLine() != null )
            s += "\nLine : " + getMicrophoneLine().getLineInfo();
        
        // The string stays empty, and is replaced by the fallback message, only when all three
        // items are null.
        if ( s.equals("") )
            s = "No AudioProperties set!";
        
        return s;
    }
    
    public Line getMicrophoneLine() {
        return microphoneLine;
    }

    public void setMicrophoneLine(final Line microphoneLine) {
        this.microphoneLine = microphoneLine;
    }

    public Mixer getSpeakerMixer() {
        return speakerMixer;
    }

    public void setSpeakerMixer(final Mixer speakerMixer) {
        this.speakerMixer = speakerMixer;
    }

    public Mixer getMicrophoneMixer() {
        return microphoneMixer;
    }

    public void setMicrophoneMixer(final Mixer microphoneMixer) {
        this.microphoneMixer = microphoneMixer;
    }
}
