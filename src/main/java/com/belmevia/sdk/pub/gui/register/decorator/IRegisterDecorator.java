/*
 * Styling hooks for the registration form, one per field (country, email, first and last name,
 * password, password retype), each given the IRegisterController being decorated.
 */
package com.belmevia.sdk.pub.gui.register.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;

public interface IRegisterDecorator extends IDecorator<IRegisterController> {
	void onDecorateCountry(IRegisterController controller);
	void onDecorateEmail(IRegisterController controller);
	void onDecorateFirstname(IRegisterController controller);
	void onDecorateLastname(IRegisterController controller);
	void onDecoratePassword(IRegisterController controller);
	void onDecoratePasswordRetype(IRegisterController controller);
}
