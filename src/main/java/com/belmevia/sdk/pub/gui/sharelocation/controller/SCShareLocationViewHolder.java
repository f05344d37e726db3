/*
 * Resolves the share-location screen's address text, places list and send button from a view
 * description once, at construction. It then hands them to the controller through the
 * IShareLocationViewHolder getters.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCShareLocationViewHolder extends SCBaseViewHolder implements IShareLocationViewHolder {

    /**
     * Each constant takes the next index from SCBaseViewHolder.nextVdIndex() at class
     * initialisation. VD_MAP is declared but not looked up in this class.
     */
    public static final int VD_TEXT_ADDRESS = SCBaseViewHolder.nextVdIndex();
    public static final int VD_LIST_PLACES = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BUTTON_SEND = SCBaseViewHolder.nextVdIndex();
    public static final int VD_MAP = SCBaseViewHolder.nextVdIndex();

    private final TextView _textAddress;
    private final ListView _listPlaces;
    private final Button _buttonSend;

    public SCShareLocationViewHolder(View root, SCViewDescription vd) {
        super(vd);

        // The casts throw if the description maps one of these indices to a view of another type.
        _textAddress = (TextView)vd.getView(root, VD_TEXT_ADDRESS);
        _listPlaces = (ListView)vd.getView(root, VD_LIST_PLACES);
        _buttonSend = (Button)vd.getView(root, VD_BUTTON_SEND);
    }

    @Override
    public View getItemButtonSend() {
        return _buttonSend;
    }

    @Override
    public ListView getItemListPlaces() {
        return _listPlaces;
    }

    @Override
    public TextView getItemTextAddress() {
        return _textAddress;
    }
}
