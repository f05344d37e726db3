package com.belmevia.sdk.pub.video;

import static org.junit.Assert.assertEquals;

import com.belmevia.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The video chat picks its layout by member count, and the quality handler reads the link from
 * the ratios of sent to received rates of both ends.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallRulesTest {
	@Test
	public void groupLayoutIsTheSmallestThatFitsElseTheLargest() {
		SCVideoChatLayoutFactory factory = SCVideoChatLayoutFactory.getDefault();
		assertEquals(R.layout.sc_videochat_peer, factory.getPeerLayout());
		assertEquals(R.layout.sc_videochat_3, factory.getGroupLayout(4));
		assertEquals(R.layout.sc_videochat_4, factory.getGroupLayout(5));
		assertEquals(R.layout.sc_videochat_6, factory.getGroupLayout(8));
	}

	@Test
	public void rateRatiosAreCappedAtOneZeroWithoutReceptionAndBlended() {
		SCVideoCallStatus local = status(200, 100, 15, 10);
		SCVideoCallStatus remote = status(100, 0, 10, 12);
		VStatRatio ratio = new VStatRatio(local, remote);
		assertEquals(0f, ratio.localToRemoteDatarate, 0f);   // the remote end received nothing
		assertEquals(1f, ratio.remoteToLocalDatarate, 0f);   // 100 / 100
		assertEquals(1f, ratio.localToRemoteFps, 0f);        // 15 / 12, capped
		assertEquals(1f, ratio.remoteToLocalFps, 0f);        // 10 / 10

		ratio.update(local, status(100, 400, 5, 10), 0.5f);
		assertEquals(0.25f, ratio.localToRemoteDatarate, 1e-6f);   // 0.5 * 0 + 0.5 * (200 / 400)
		assertEquals(0.75f, ratio.remoteToLocalFps, 1e-6f);        // 0.5 * 1 + 0.5 * (5 / 10)
	}

	private static SCVideoCallStatus status(int sentRate, int recRate, int sentFps, int recFps) {
		return SCVideoCallStatus.create(false, "<VStat><VDRSent>" + sentRate + "</VDRSent><VDRRecv>" + recRate
				+ "</VDRRecv><FPSSent>" + sentFps + "</FPSSent><FPSRecv>" + recFps + "</FPSRecv></VStat>");
	}
}
