/*
 * Pick-number controller type: the base contract typed to IPickNumberViewHolder, with nothing
 * added.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import com.belmevia.sdk.pub.gui.picknumber.controller.core.IBasePickNumberController;

public interface IPickNumberController extends IBasePickNumberController<IPickNumberViewHolder> {

}
