/*
 * Decorator contract shared by board rows, typed by the row controller and its view holder. It has
 * separate steps for the header and footer, a header extra, the status icon and the user picture.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;

public interface IBoardListItemBaseDecorator<M extends IBoardListItemBaseController<V>, V extends IBoardListItemBaseViewHolder> extends IDecorator<M> {
	void onDecorateHeaderAndFooter(final M controller);
	void onDecorateHeaderExtra(final M controller);
	void onDecorateStatusIcon(final M controller);
	void onDecorateUserPicture(final M controller);
}
