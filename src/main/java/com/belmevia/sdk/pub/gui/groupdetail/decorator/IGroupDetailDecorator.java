package com.belmevia.sdk.pub.gui.groupdetail.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;

/**
 * Decorator for group details.
 */
public interface IGroupDetailDecorator extends IDecorator<IGroupDetailController>{
	/**
	 * Decorate the lock state of the associated group
	 * 
	 * @param controller The controller instance containing the data and the associated view holder
	 */
	public void onDecorateSecureLock(IGroupDetailController controller);
	/**
	 * Decorate the group image
	 * 
	 * @param controller The controller instance containing the data and the associated view holder
	 */
	public void onDecoratePicture(IGroupDetailController controller);
	
	/**
	 * Decorate the edit button and toggle the image according to
	 * the edit mode given in the controller.
	 * 
	 * @param controller
	 */
	public void decorateEditButton(IGroupDetailController controller);

}
