/*
 * Hooks a decorator implements to style the profile screen, one per element: caller ID, credit,
 * DID, the first and last name and four phone edit fields, the unconfirmed-email button and text,
 * the picture and the email text. Each hook receives the IProfileController being decorated, the
 * type IDecorator is bound to here.
 */
package com.belmevia.sdk.pub.gui.profile.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;

public interface IProfileDecorator extends IDecorator<IProfileController> {
	void onDecorateCallerId(IProfileController controller);
	void onDecorateCredit(IProfileController controller);
	void onDecorateDID(IProfileController controller);
	void onDecorateEditFirstName(IProfileController controller);
	void onDecorateEditLastName(IProfileController controller);
	void onDecorateEditPhoneHome(IProfileController controller);
	void onDecorateEditPhoneMobile(IProfileController controller);
	void onDecorateEditPhoneOther(IProfileController controller);
	void onDecorateEditPhoneWork(IProfileController controller);
	void onDecorateButtonEmailUnconfirmed(IProfileController controller);
	void onDecoratePicture(final IProfileController controller);
	void onDecorateTextEmailUnconfirmed(IProfileController controller);
	void onDecorateTextEmail(IProfileController controller);
}
