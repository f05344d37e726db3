/*
 * Finds and holds the standard board row views (main, header, header extra, footer, time, status
 * icon) from a row view using index slots in the view description, and exposes them through the
 * base view holder interface. The index constants are shared by every board row holder, and
 * subclasses add their own on top.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemBaseViewHolder extends SCBasePictureViewHolder implements IBoardListItemBaseViewHolder {

    /**
     * Each slot index comes from SCBaseViewHolder.nextVdIndex() during static initialisation, in
     * the order these fields are declared.
     */
    public static final int VD_MAIN = SCBaseViewHolder.nextVdIndex();
    public static final int VD_HEADER = SCBaseViewHolder.nextVdIndex();
    public static final int VD_FOOTER =SCBaseViewHolder.nextVdIndex();
    public static final int VD_STATUS =SCBaseViewHolder.nextVdIndex();
    public static final int VD_TIME = SCBaseViewHolder.nextVdIndex();
    public static final int VD_HEADER_EXTRA = SCBaseViewHolder.nextVdIndex();

    private final View _mainView;
    private final TextView _textHeader;
    private final TextView _textHeaderExtra;
    private final TextView _textFooter;
    private final TextView _textTime;
    private final ImageView _iconStatus;

    /**
     * Varargs form that wraps the given int arrays in a new SCViewDescription.
     */
    public SCBoardListItemBaseViewHolder(View item, int[]... args){
        this(item, new SCViewDescription(args));
    }

    public SCBoardListItemBaseViewHolder(View item, SCViewDescription vd) {
        super(item, vd);
        // Every view is resolved through the description by its slot index; the text and icon
        // slots are cast, so a view of the wrong class there throws ClassCastException.
        _mainView = vd.getView(item, VD_MAIN);
        _textHeader = (TextView)vd.getView(item, VD_HEADER);
        _textHeaderExtra = (TextView)vd.getView(item, VD_HEADER_EXTRA);
        _textTime = (TextView)vd.getView(item, VD_TIME);
        _textFooter = (TextView)vd.getView(item, VD_FOOTER);
        _iconStatus = (ImageView)vd.getView(item, VD_STATUS);
    }

    @Override
    public View getMainView() {
        return _mainView;
    }

    @Override
    public TextView getItemHeaderView() {
        return _textHeader;
    }

    @Override
    public TextView getItemHeaderExtraView() {
        return _textHeaderExtra;
    }

    @Override
    public TextView getItemFooterView() {
        return _textFooter;
    }

    @Override
    public TextView getItemTime() {
        return _textTime;
    }

    @Override
    public ImageView getItemStatusIcon() {
        return _iconStatus;
    }
}
