/*
 * Filter-list decorator type for the board controller; it declares no methods of its own.
 */
package com.belmevia.sdk.pub.gui.board.decorator;

import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.core.decorator.IFilterListDecorator;

public interface IBoardDecorator extends IFilterListDecorator<IBoardController> {
}
