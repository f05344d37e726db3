package com.belmevia.sdk.pub.fragments.core;

import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;

/**
 * What a fragment's host implements; the fragment passes its controller's events on to it.
 */
public interface IFragmentCallbacks extends IControllerRequestListener {
}
