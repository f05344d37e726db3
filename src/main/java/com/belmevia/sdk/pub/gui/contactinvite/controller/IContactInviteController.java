/*
 * Contact selection controller type for the invite flow, adding no methods.
 */
package com.belmevia.sdk.pub.gui.contactinvite.controller;

import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;

public interface IContactInviteController extends ISelectContactsController {
}
