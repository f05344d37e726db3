/*
 * Decorator for the board's call rows: the shared row steps plus one that decorates the call icon.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallViewHolder;

public interface IBoardListItemCallDecorator extends IBoardListItemBaseDecorator<IBoardListItemCallController, IBoardListItemCallViewHolder> {
	void onDecorateCallIcon(final IBoardListItemCallController controller);
}
