/*
 * Builds a call-me link controller through the base factory. The view description comes from the
 * SDK's registry, and when link data was given, that data is pushed into the controller once it is
 * created.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

@SuppressWarnings("unused")
public class SCCallMeLinkFactory extends SCBaseFactory<ICallMeLinkController> {


    /***********************************************************************************************
     * Variables
     **********************************************************************************************/
    private final SCCallMeLink _data;


    /***********************************************************************************************
     * Construction
     **********************************************************************************************/
    public SCCallMeLinkFactory(SCCallMeLinkControllerFactory cf, SCCallMeLink data) {
        super(cf);
        this._data = data;
    }

    public SCCallMeLinkFactory(SCCallMeLink data) {
        // Uses a default controller factory constructed with null, so callers only need the link
        // data.
        this(new SCCallMeLinkControllerFactory(null), data);
    }


    /***********************************************************************************************
     * Protected methods
     **********************************************************************************************/
    @Override
    protected SCViewDescription onCreateViewDescription() {
        // The layout description for this screen comes from the SDK-wide view description
        // registry.
        return C2CallSdk.instance().getVD().callMeLink();
    }

    @Override
    protected void onInitController(ICallMeLinkController c) {
        // Null data leaves the controller without data, and its views stay undecorated until
        // setData is called.
        if(_data == null) {
            return;
        }
        c.setData(_data);
    }
}
