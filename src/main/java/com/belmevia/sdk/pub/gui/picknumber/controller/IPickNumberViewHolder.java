/*
 * Pick-number view holder type with no members beyond the base.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import com.belmevia.sdk.pub.gui.picknumber.controller.core.IBasePickNumberViewHolder;

public interface IPickNumberViewHolder extends IBasePickNumberViewHolder {
}
