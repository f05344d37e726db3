/*
 * Defines decorators that refresh a video chat controller's views from CameraSettings statistics,
 * from a numeric connection quality, and from the speaker and microphone states.
 */
package com.belmevia.sdk.pub.gui.videochat.decorator;

import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoChatController;

public interface IVideoChatDecorator extends IDecorator<IVideoChatController> {

	void decorateCallStatistics(IVideoChatController controller, CameraSettings settings);

	void decorateConnectionQuality(IVideoChatController controller, int callQuality);

	void decorateButtonStates(IVideoChatController controller);

}
