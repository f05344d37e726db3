/*
 * Decorator for the new message screen. Besides a full decoration it can redraw single parts: the
 * SMS character count, a rich message thumbnail given as a Bitmap, the send button, the price info
 * and the share container.
 */
package com.belmevia.sdk.pub.gui.newmessage.decorator;

import android.graphics.Bitmap;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;

public interface INewMessageDecorator extends IDecorator<INewMessageController> {
	void decorateSmsCharCount(INewMessageController controller);
	void decorateRichMessageThumb(INewMessageController controller, Bitmap thumb);
	void decorateSendButton(INewMessageController controller);
	void decoratePriceInfo(INewMessageController controller);
	void decorateContainerShare(INewMessageController controller);
}
