/*
 * Looks up the two views of the broadcast video layout through the view description and keeps them
 * for the controller. Each lookup key is an index taken from nextVdIndex when the class is loaded.
 */
package com.belmevia.sdk.pub.gui.broadcasting.video.controller;

import android.view.View;
import android.view.ViewGroup;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastVideoViewHolder extends SCBaseViewHolder implements IBroadcastVideoViewHolder{
    /**
     * These indexes are the keys passed to vd.getView. Both views are cast to ViewGroup, so a
     * layout that maps either key to a plain View throws ClassCastException in the constructor.
     */
    public static final int VD_SLOT_VIDEO = nextVdIndex();
    public static final int VD_CONTAINER_SLOT_LAYOUT = nextVdIndex();

    private final ViewGroup _containerSlotLayout;
    /**
     * The controller tests this value for null before it creates a slot.
     */
    private ViewGroup _videoSlot;

    public SCBroadcastVideoViewHolder(View v, SCViewDescription vd) {
        super(vd);
        _videoSlot = (ViewGroup)vd.getView(v, VD_SLOT_VIDEO);

        _containerSlotLayout = (ViewGroup)vd.getView(v, VD_CONTAINER_SLOT_LAYOUT);
    }

    @Override
    public ViewGroup getItemContainerSlotLayout(){
        return _containerSlotLayout;
    }

    @Override
    public ViewGroup getItemVideoSlot() {
        return _videoSlot;
    }

}
