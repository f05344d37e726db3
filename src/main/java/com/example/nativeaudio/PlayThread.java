/*
 * Thread that copies NativeAudio input to its output in blocks of 160 shorts until
 * setActive(false) clears its volatile flag.
 */
package com.example.nativeaudio;

import com.belmevia.lib.android.nativeaudio.NativeAudio;

public class PlayThread extends Thread {
	
	private volatile boolean	_isActive = true;
	private static final float[]	__sineTable;
	static {
		__sineTable = new float[200];
		for(int i = 0; i < __sineTable.length; ++i) {
			// Table entry i is sin(2πi/200), one full period; e.g. entry 50 is 1.0.
			__sineTable[i] = (float) Math.sin(((double)i / __sineTable.length) * Math.PI * 2);
		}		
	}
	
	@Override
	public void run() {
		short[] buff = new short[160];
		while(_isActive) {
			NativeAudio.instance().readShorts(buff, buff.length);
			NativeAudio.instance().writeShorts(buff, buff.length);
		}
	}
	
	public void setActive(boolean isActive) {
		_isActive = isActive;
	}
	
}
