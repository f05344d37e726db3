/*
 * Board row views for a text message, adding its text view.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.widget.TextView;

public interface IBoardListItemTextViewHolder extends IBoardListItemBaseViewHolder {
	TextView getTextView();
}
