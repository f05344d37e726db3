package com.telnevex.lib.mixer;

/**
 * Told when the selected speaker or microphone changes.
 */
public interface AudioPropertiesListener {
	public void audioPropertiesChanged(AudioProperties audioProperties);
}
