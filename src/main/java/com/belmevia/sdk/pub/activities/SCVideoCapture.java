package com.belmevia.sdk.pub.activities;

import android.os.Bundle;

/**
 * Records a video message into the file named by the com.belmevia.sdk.VideoCapture.filename extra
 * and answers its content URI.
 */
public class SCVideoCapture extends SCVideoRecordActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(EXTRA_FILE, getIntent().getStringExtra("com.belmevia.sdk.VideoCapture.filename"));
		super.onCreate(savedInstanceState);
	}
}
