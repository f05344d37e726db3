/*
 * Hosts a full-screen video playback fragment and passes the timeline event and campaign id from
 * the launching intent on as the fragment's arguments.
 */
package com.belmevia.sdk.pub.gui.timeline.items.video;

import android.os.Bundle;

import com.belmevia.sdk.pub.activities.core.SCBaseFragmentActivity;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;

public class SCVideoPlayActivity extends SCBaseFragmentActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SCTimelineEventData timelineEvent = (SCTimelineEventData) getIntent().getParcelableExtra("com.belmevia.sdk.VideoPlay.timelineEvent");
		String campaignId = getIntent().getStringExtra("com.belmevia.sdk.VideoPlay.campaignId");

		Bundle args = new Bundle();
		// Only extras that are present are copied, under the same keys the fragment reads back in
		// its onCreate.
		if (timelineEvent != null) args.putParcelable("com.belmevia.sdk.VideoPlay.timelineEvent", timelineEvent);
		if (campaignId != null) args.putString("com.belmevia.sdk.VideoPlay.campaignId", campaignId);

		SCVideoPlayFragment fragment = SCVideoPlayFragment.create(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment ).commit();

		// This checks the platform action bar, not a support toolbar, before hiding it.
		if (getActionBar() != null) getActionBar().hide();
	}

}
