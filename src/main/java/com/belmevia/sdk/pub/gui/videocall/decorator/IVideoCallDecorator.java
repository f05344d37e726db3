/*
 * Declares the video-call decorator's hooks beyond IDecorator: redraw the speaker and mic buttons,
 * fill the statistics texts from a CameraSettings, and show a connection-quality level.
 */
package com.belmevia.sdk.pub.gui.videocall.decorator;

import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;

public interface IVideoCallDecorator extends IDecorator<IVideoCallController> {
	void decorateButtonStates(IVideoCallController controller);
	void decorateCallStatistics(IVideoCallController controller, CameraSettings camera);
	void decorateConnectionQuality(IVideoCallController controller, int quality);
}
