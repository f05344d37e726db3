/*
 * Resolves the broadcast RecyclerView through the view description once, at construction, and
 * returns that same view on every getItemList call.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.controller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastListViewHolder extends SCBaseViewHolder implements IBroadcastListViewHolder {
    /**
     * Index taken from the shared counter when the class loads; the view description maps it to
     * the list view.
     */
    public static final int VD_LIST     = nextVdIndex();

    private RecyclerView _list; 

    
    public SCBroadcastListViewHolder(View view, SCViewDescription vd) {
        super(vd);
        
        _list = (RecyclerView)vd.getView(view, VD_LIST);
    }

    @Override
    public RecyclerView getItemList() {
        return _list;
    }

}
