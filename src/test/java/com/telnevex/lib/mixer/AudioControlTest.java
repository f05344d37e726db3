/*
 * Checks AudioControl.setMinLevel on the first port mixer: a speaker line left quiet and muted is
 * raised to the minimum and unmuted, while a microphone line already above the minimum keeps its
 * level.
 */
package com.telnevex.lib.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javaport.sound.sampled.Line;
import javaport.sound.sampled.Mixer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioControlTest {

    @Test
    public void minLevelRaisesAndUnmutesQuietPortLinesButNeverLowersLoudOnes() throws Exception {
        AudioControl control = new AudioControl();
        Mixer mixer = control.getPortMixers().get(0);
        Line speaker = control.getSpeakerLine(mixer), microphone = control.getMicrophoneLine(mixer);
        speaker.open();
        microphone.open();
        control.setVolume(speaker, 0.2f);
        control.setMute(speaker, true);
        control.setVolume(microphone, 0.9f);

        // 0.7 lies between the speaker's 0.2 and the microphone's 0.9, so this single call covers
        // both the raising case and the keeping case.
        control.setMinLevel(0.7f);

        assertEquals(0.7f, control.getVolume(speaker), 0.001f);
        assertFalse(control.getMute(speaker));
        assertEquals(0.9f, control.getVolume(microphone), 0.001f);
    }
}
