/*
 * Types the base controller factory to produce IVideoChatController instances.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;

public interface IVideoChatControllerFactory extends
		IControllerFactory<IVideoChatController> {

}
