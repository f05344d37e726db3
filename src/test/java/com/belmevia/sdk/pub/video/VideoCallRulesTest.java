/*
 * Four independent rules, each checked in its own test. status() builds an SCVideoCallStatus from
 * VStat XML holding sent and received data rates and frame rates. VStatRatio is built from a local
 * and a remote status, then updated with a weight that blends the old ratio with the new one. The
 * float-window test feeds an upright accelerometer reading to the controller registered on the
 * shadow SensorManager. The encoder test takes a frame on another thread so that a blocking call
 * ends in a timeout.
 */
package com.belmevia.sdk.pub.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFloatWindowController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFloatWindowFactory;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The video chat picks its layout by member count, and the quality handler reads the link from
 * the ratios of sent to received rates of both ends. The float window takes the device's shape,
 * and the native encoder hands out no frame.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallRulesTest {
	@Test
	public void groupLayoutIsTheSmallestThatFitsElseTheLargest() {
		SCVideoChatLayoutFactory factory = SCVideoChatLayoutFactory.getDefault();
		assertEquals(R.layout.sc_videochat_peer, factory.getPeerLayout());
		// Member counts 4, 5 and 8 map to layouts 3, 4 and 6 respectively.
		assertEquals(R.layout.sc_videochat_3, factory.getGroupLayout(4));
		assertEquals(R.layout.sc_videochat_4, factory.getGroupLayout(5));
		assertEquals(R.layout.sc_videochat_6, factory.getGroupLayout(8));
	}

	@Test
	public void rateRatiosAreCappedAtOneZeroWithoutReceptionAndBlended() {
		// Sent rate 200, received rate 100, sent 15 fps, received 10 fps.
		SCVideoCallStatus local = status(200, 100, 15, 10);
		SCVideoCallStatus remote = status(100, 0, 10, 12);
		VStatRatio ratio = new VStatRatio(local, remote);
		assertEquals(0f, ratio.localToRemoteDatarate, 0f);   // the remote end received nothing
		assertEquals(1f, ratio.remoteToLocalDatarate, 0f);   // 100 / 100
		assertEquals(1f, ratio.localToRemoteFps, 0f);        // 15 / 12, capped
		assertEquals(1f, ratio.remoteToLocalFps, 0f);        // 10 / 10

		// The third argument, 0.5, weighs the previous ratio and the newly computed one equally,
		// as the arithmetic below shows.
		ratio.update(local, status(100, 400, 5, 10), 0.5f);
		assertEquals(0.25f, ratio.localToRemoteDatarate, 1e-6f);   // 0.5 * 0 + 0.5 * (200 / 400)
		assertEquals(0.75f, ratio.remoteToLocalFps, 1e-6f);        // 0.5 * 1 + 0.5 * (5 / 10)
	}

	@Test
	public void floatWindowTakesThePortraitShapeOnAnUprightDevice() {
		Application app = RuntimeEnvironment.getApplication();
		C2CallSdk.instance().init(app, new AffiliateCredentials("aff1", app.getPackageName(), "sec1"));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow accelerometer must exist before the float window is created, so the
		// controller can register as its listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SCVideoCallFloatWindowFactory.instance().createFloatWindow(Robolectric.buildActivity(Activity.class).setup().get());
		// The only listener on the shadow SensorManager is the float-window controller, so entry 0
		// is cast to it.
		SCVideoCallFloatWindowController window = (SCVideoCallFloatWindowController) shadowOf(sensors).getListeners().get(0);

		// A 640x480 camera resolution is wider than tall, so the portrait result below comes from
		// the device's orientation.
		CameraSettings.getInstance().setResolution(640, 480, false);
		// Gravity of 9.8 along the y axis and none along x or z is the reading of an upright
		// device.
		window.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build());
		window.onButtonFillSrceenClicked(null);   // fill the screen, then back to the window's own size
		window.onButtonFillSrceenClicked(null);
		WindowManager.LayoutParams size = C2CallSdk.instance().getLayoutParams();
		// The failure message shows the size as width x height; portrait means width is less than
		// height.
		assertTrue(size.width + "x" + size.height, size.width < size.height);
	}

	@Test
	public void nativeEncoderHasNoCapturedFrameToHandOut() throws Exception {
		// Taking the frame on its own thread lets a blocking take fail after the 5-second timeout
		// instead of hanging the test.
		FutureTask<VideoFrame> take = new FutureTask<>(() -> new NativeVideoEncodingThread(null).takeProcessedFrame());
		new Thread(take).start();
		assertNull(take.get(5, TimeUnit.SECONDS));   // it sends its frames itself
	}

	private static SCVideoCallStatus status(int sentRate, int recRate, int sentFps, int recFps) {
		// Each argument goes into its own VStat element: VDRSent, VDRRecv, FPSSent and FPSRecv.
		return SCVideoCallStatus.create(false, "<VStat><VDRSent>" + sentRate + "</VDRSent><VDRRecv>" + recRate
				+ "</VDRRecv><FPSSent>" + sentFps + "</FPSSent><FPSRecv>" + recFps + "</FPSRecv></VStat>");
	}
}
