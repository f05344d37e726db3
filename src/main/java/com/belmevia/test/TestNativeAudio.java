/*
 * Single check that closes the shared NativeAudio instance.
 */
package com.belmevia.test;

import com.belmevia.lib.android.nativeaudio.NativeAudio;

public class TestNativeAudio {


	public void testEchoPath() throws Exception {
		NativeAudio.instance().close();
	}


}
