/*
 * Decorator for the board's text rows; it binds the shared row steps to text controllers and adds
 * none.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemTextViewHolder;

public interface IBoardListItemTextDecorator extends IBoardListItemBaseDecorator<IBoardListItemTextController, IBoardListItemTextViewHolder> {
}
