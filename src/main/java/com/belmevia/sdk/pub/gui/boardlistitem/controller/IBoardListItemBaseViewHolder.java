/*
 * Lists the header, header extra, footer, time and status icon views of a board row, on top of the
 * picture and list item view holders.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IBoardListItemBaseViewHolder extends IPictureViewHolder, IListItemViewHolder {

    TextView getItemHeaderView();

    TextView getItemHeaderExtraView();

    TextView getItemFooterView();

    TextView getItemTime();

    ImageView getItemStatusIcon();
}
