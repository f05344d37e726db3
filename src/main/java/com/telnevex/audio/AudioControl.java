/*
 * Static helpers that read and change the master gain and mute state of a data line, plus one that
 * applies a gain to every mixer the audio system reports. Each line method first checks that the
 * line is non-null, offers the needed control and is open. If any check fails it logs and returns
 * a neutral result (false, 0, or nothing done), and exceptions are logged and swallowed the same
 * way. Volume is a fraction from 0 to 1 mapped linearly onto the control's minimum–maximum range,
 * so getVolume and setVolume are inverses of each other. Callers must open the line first, since
 * closed lines are left untouched.
 */
package com.telnevex.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.BooleanControl;
import javaport.sound.sampled.DataLine;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.Mixer;

/**
 * This is a Line Control class.
 */
public class AudioControl {
	/**
	 * Check if Volume Control is supported.
	 * @param line
	 * @return true if Volume is supported
	 */
 	public static boolean isVolumeSupported(DataLine line) {
 		try {
 			if(line != null) {
 				if(!line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
	 	 			SipLogger.debug("MasterGain is not supported : "+line.getLineInfo().getLineClass());
	 	 			return false; 				
	 			}
 				// Supporting the control is not enough: a line that is not open also yields false,
 				// so true means the gain can be changed right now.
 				if(!line.isOpen()) {
 					SipLogger.debug("Line is closed!");
 					return false;
 				}
 			}
 			else return false;
 			return true;
 		} catch(Exception e) {
 			SipLogger.error("isVolumeSupported",e);
 		}
 		return false;
 	}

	/**
	 * Check if Mute Control is supported.
	 * @param line
	 * @return true if Mute is supported
	 */
 	public static boolean isMuteSupported(DataLine line) {
 		try {
 			if(line != null) {
 				if(!line.isControlSupported(BooleanControl.Type.MUTE)) {
	 	 			SipLogger.debug("Mute is not supported : "+line.getLineInfo().getLineClass());
	 	 			return false; 				
	 			}
 				// Mirrors isVolumeSupported, so true here means setMute and getMute will act on
 				// the line.
 				if(!line.isOpen()) {
 					SipLogger.debug("Line is closed!");
 					return false;
 				}
 			} else return false;
 			return true;
 		} catch(Exception e) {
 			SipLogger.error("isMuteSupported",e);
 		}
 		return false;
 	}
	
 	/**
 	 * Get current volume of a line.
 	 * @param line
 	 * @return current volume (0-1)
 	 */
	 public static float getVolume(DataLine line) {
		 try {
			 if(line != null) {
		 		if(!line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
	 	 			SipLogger.debug("MasterGain is not supported : "+line.getLineInfo().getLineClass());
	 	 			return 0f; 				
	 			}
	 			if(!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return 0f;
				}
		 		FloatControl volumeControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
	 			// The current value's linear position within the control's range; for example min
	 			// -80, max 6 and value -37 give (-37 + 80) / 86 = 0.5.
	 			float size = volumeControl.getMaximum()-volumeControl.getMinimum();
	 			float level = (volumeControl.getValue()-volumeControl.getMinimum()) / size;
	 			SipLogger.debug("Value : "+volumeControl.getValue());
	 			SipLogger.debug("Volume : "+level);
	 			SipLogger.debug("Min Value : "+volumeControl.getMinimum());
				SipLogger.debug("Max Value : "+volumeControl.getMaximum());
			 	return level;
		 	 }
		 	 return 0f;
		 }catch(Exception e) {
			 SipLogger.error("getVolume", e);
		 }
	     return 0f;
	 }

	 /**
	  * Set the volume of a line.
	  * @param line
	  * @param gain (0-1)
	  */
	 public static void setVolume(DataLine line,float gain) {
		 try {
			 if(line != null) {
		 		if(!line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
	 	 			SipLogger.debug("MasterGain is not supported : "+line.getLineInfo().getLineClass());
	 	 			return; 				
	 			}
	 			if(!line.isOpen()) {
	 				SipLogger.debug("Line is closed!");
	 				return;
	 			}
				FloatControl volumeControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
				float size = volumeControl.getMaximum()-volumeControl.getMinimum();
				// Inverse of getVolume's mapping: gain 0.5 on a -80..6 range gives -80 + 86 * 0.5
				// = -37. A gain outside 0–1 lands outside the range, FloatControl.setValue then
				// throws IllegalArgumentException, and the catch below only logs it.
				float value = volumeControl.getMinimum()+(size*gain);
				SipLogger.debug("Value : "+volumeControl.getValue());

			 	if(volumeControl != null) {
			 		SipLogger.debug("setValue : "+value);
						volumeControl.setValue(value);
					SipLogger.debug("Control Value : "+volumeControl.getValue());
			 	 }
			 }
		}catch(Exception e) {
			 SipLogger.error("setVolume", e);
		}
	}

		 /**
		  * Applies the same 0–1 gain to each mixer that has its own master gain control, not just
		  * to one mixer, and uses the same linear mapping as setVolume.
		  */
		 public static void setDefaultVolume(float gain) {
		 try {
			 Mixer.Info mixerInfos[] = AudioSystem.getMixerInfo();
			 for(int i=0; i<mixerInfos.length; i++) {
			 		Mixer defaultMixer = AudioSystem.getMixer(mixerInfos[i]);
					if(defaultMixer != null) {
						SipLogger.debug("Mixer : "+defaultMixer.getMixerInfo());
						if(!defaultMixer.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
		 	 				SipLogger.debug("MasterGain is not supported : "+defaultMixer.getLineInfo().getLineClass());
		 	 				// Mixers without a master gain control are skipped, so the loop
		 	 				// continues with the remaining mixers.
		 	 				continue; 				
		 	    	 	}
	 				  	// Records whether this method opened the mixer, so that only mixers it
	 				  	// opened itself are closed again and mixers that were already open stay
	 				  	// open.
	 				  	boolean isOpen = false;
						if(!defaultMixer.isOpen()) {
							defaultMixer.open();
							isOpen = true;
						}
							FloatControl volumeControl = (FloatControl)defaultMixer.getControl(FloatControl.Type.MASTER_GAIN);
							float size = volumeControl.getMaximum()-volumeControl.getMinimum();
							float value = volumeControl.getMinimum()+(size*gain);
							SipLogger.debug("Value : "+volumeControl.getValue());
	
						if(volumeControl != null) {
								SipLogger.debug("setValue : "+value);
								volumeControl.setValue(value);
							SipLogger.debug("Control Value : "+volumeControl.getValue());
						}
						if(isOpen) {
							defaultMixer.close();
						}
					} else {
						SipLogger.debug("Default Mixer not found!");
					}
			}
		}catch(Exception e) {
			 SipLogger.error("setVolume", e);
		}
	}
	
	 /**
	  * Get the mute state.
	  * @param line
	  * @return true if the line is muted
	  */
	 public static boolean getMute(DataLine line) {
		 // False is returned both for an unmuted line and whenever the state can't be read (null,
		 // no mute control, closed, or an exception), so false alone does not prove the line is
		 // audible.
		 try {
			 if(line != null) {
		 		if(!line.isControlSupported(BooleanControl.Type.MUTE)) {
	 	 			SipLogger.debug("Mute is not supported : "+line.getLineInfo().getLineClass());
	 	 			return false; 				
	 			}
	 			if(!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return false;
				}

				BooleanControl muteControl = (BooleanControl)line.getControl(BooleanControl.Type.MUTE);
			 	if(muteControl != null) {
			 		SipLogger.debug("getMute : "+muteControl.getValue());
					return muteControl.getValue();
			 	 }
			 }
		} catch(Exception e) {
			 SipLogger.error("getMute", e);
		}			 
     	return false;
	 } 
	 
	 /**
	  * Set the mute state.
	  * @param line
	  * @param enable
	  */
	 public static void setMute(DataLine line,boolean enable) {
		 // For a null line, a line without a mute control, or a closed line this returns without
		 // applying the requested state and tells the caller nothing.
		 try {
		 	 if(line != null) {
		 		if(!line.isControlSupported(BooleanControl.Type.MUTE)) {
	 	 			SipLogger.debug("Mute is not supported : "+line.getLineInfo().getLineClass());
	 	 			return; 				
	 			}
		 		if(!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return;
				}
		 		BooleanControl muteControl = (BooleanControl)line.getControl(BooleanControl.Type.MUTE);
			 	if(muteControl != null) {
			 		SipLogger.debug("setMute : "+enable);
					muteControl.setValue(enable);
			 	 }
		 	 }
		 } catch(Exception e) {
			 SipLogger.error("setMute",e);
		 }
	}
}
