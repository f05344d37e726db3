/*
 * Defines the decorator hooks for rich board list items, binding the base decorator contract to
 * the rich controller and view holder types; each hook takes the controller and handles one part:
 * thumbnail, overlay, action button, text or progress.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichViewHolder;

public interface IBoardListItemRichDecorator extends IBoardListItemBaseDecorator<IBoardListItemRichController
																			   ,IBoardListItemRichViewHolder> {
	void onDecorateThumb(IBoardListItemRichController controller);
	void onDecorateOverlay(IBoardListItemRichController controller);
	void onDecorateActionButton(IBoardListItemRichController controller);
	void onDecorateText(IBoardListItemRichController controller);
	void onDecorateProgress(IBoardListItemRichController controller);

	
}
