/*
 * Board row views for call entries: the call, message and video buttons.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;

public interface IBoardListItemCallViewHolder extends IBoardListItemBaseViewHolder {
	View getButtonCall();
	View getButtonMessage();
	View getButtonVideo();
}
