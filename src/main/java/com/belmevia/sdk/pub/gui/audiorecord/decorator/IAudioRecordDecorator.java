/*
 * Decorator for the audio recording controller that adds one step for decorating its buttons.
 */
package com.belmevia.sdk.pub.gui.audiorecord.decorator;

import com.belmevia.sdk.pub.gui.audiorecord.controller.IAudioRecordController;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IAudioRecordDecorator extends IDecorator<IAudioRecordController> {
	void onDecorateButtons(IAudioRecordController controller);
}
