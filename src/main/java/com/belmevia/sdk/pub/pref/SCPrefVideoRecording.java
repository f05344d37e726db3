package com.belmevia.sdk.pub.pref;

import android.content.Context;

import com.belmevia.sdk.pub.prefutil.SCPrefAdapter;
import com.belmevia.sdk.pub.prefutil.SCPrefClass;
import com.belmevia.sdk.pub.prefutil.SCPrefDefault;

/**
 * Stored settings of the video recording screen: frame size, quality step and whether the filter
 * tuner is shown.
 */
public class SCPrefVideoRecording {
	private static final String PREF_NAME = "sc_pref_video_recording";

	@SCPrefClass
	public interface Pref {
		@SCPrefDefault("640")
		int getWidth();

		void setWidth(int width);

		@SCPrefDefault("480")
		int getHeight();

		void setHeight(int height);

		int getQualityIdx();

		void setQualityIdx(int qualityIdx);

		boolean getShowFilterTuner();

		void setShowFilterTuner(boolean show);
	}

	public static Pref get(Context context) {
		return SCPrefAdapter.create(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE), Pref.class);
	}
}
