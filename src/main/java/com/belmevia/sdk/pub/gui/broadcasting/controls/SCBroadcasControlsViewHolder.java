/*
 * Looks up the hangup and switch-camera buttons once, in the constructor, from the root view
 * through the view description, and hands them out through the holder getters.
 */
package com.belmevia.sdk.pub.gui.broadcasting.controls;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcasControlsViewHolder extends SCBaseViewHolder implements IBroadcastControlsViewHolder{
    /**
     * Both indices are taken from the shared counter when the class loads, so each is distinct
     * from the other indices that counter hands out.
     */
    public static final int VD_BTN_HANGUP = SCBaseViewHolder.nextVdIndex();
    public static final int VD_BTN_SWITCH_CAM = SCBaseViewHolder.nextVdIndex();

    private View _btnHangup;
    private View _btnSwitchCam;

    public SCBroadcasControlsViewHolder(View rootView, SCViewDescription vd){
        super(vd);

        _btnHangup = vd.getView(rootView, VD_BTN_HANGUP);
        _btnSwitchCam = vd.getView(rootView, VD_BTN_SWITCH_CAM);
    }

    @Override
    public View getItemButtonHangup() {
        return _btnHangup;
    }

    @Override
    public View getItemButtonSwitchCam() {
        return _btnSwitchCam;
    }
}
