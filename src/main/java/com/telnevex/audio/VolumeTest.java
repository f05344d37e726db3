/*
 * Opens a 44.1 kHz, 16-bit stereo playback line and a capture line in the same format, unmutes
 * both, sets their gain, and then sets a gain on every mixer. Each constructor step returns early
 * on failure and leaves the later fields null, which the AudioControl helpers treat as nothing to
 * change.
 */
package com.telnevex.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.DataLine;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.SourceDataLine;
import javaport.sound.sampled.TargetDataLine;

public class VolumeTest {
	protected SourceDataLine	source = null;
	protected TargetDataLine	target = null;
	protected float				masterGain = -1f;
	  
	public VolumeTest() {
		  // Signed, little-endian samples; the same format object is used to request and open both
		  // lines so they match.
		  AudioFormat format = new AudioFormat(44100.0f, 16, 2, true, false);
		  DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, format);
		  if(!AudioSystem.isLineSupported(dataLineInfo)) {
			  SipLogger.debug("Play: Line matching " + dataLineInfo + " not supported.");
			  return;
		  }
		  try {
		  	source = (SourceDataLine) AudioSystem.getLine(dataLineInfo);
		  	SipLogger.debug("Play: Using Format "+source.getFormat()+" / Buffer : "+source.getBufferSize());
		  	SipLogger.debug("Play: Using Mixer "+source.getClass().getSimpleName());
		   	source.open(format);
		  }catch(LineUnavailableException ex) {
			   SipLogger.debug("Play: Unable to open the line: " + ex);
			   return;
		  }
		  dataLineInfo = new DataLine.Info(TargetDataLine.class, format);
		  if(!AudioSystem.isLineSupported(dataLineInfo)) {
			 SipLogger.debug("Play: Line matching " + dataLineInfo + " not supported.");
			 return;
		  }
		  try {
		   	target = (TargetDataLine) AudioSystem.getLine(dataLineInfo);
		   	SipLogger.debug("Play: Using Format "+source.getFormat()+" / Buffer : "+source.getBufferSize());
		   	SipLogger.debug("Play: Using Mixer "+source.getClass().getSimpleName());
		   	target.open(format);
		   }catch(LineUnavailableException ex) {
			   SipLogger.debug("Play: Unable to open the line: " + ex);
			   return;	
		   }
	}
	 
	public void setVolume(float level) {
		// Mute is cleared before the gain is set so that each line plays at the new level instead
		// of staying silent.
		AudioControl.setMute(source,false);
		AudioControl.setVolume(source,level);
		AudioControl.setMute(target,false);
		AudioControl.setVolume(target,level);

		// Set default Mixer
		AudioControl.setDefaultVolume(0.5f);
	}
	 
	/**
	 * Runs the whole sequence with gain 0.8, which is 80% of each line's gain range.
	 */
	public static void main(String args[]) {
		new VolumeTest().setVolume(0.8f);
	}           
}
