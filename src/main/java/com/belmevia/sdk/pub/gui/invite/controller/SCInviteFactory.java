package com.belmevia.sdk.pub.gui.invite.controller;

import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Factory used for creating an invite controller and 
 * initializing it with an SCInvitation object.
 *
 */
public class SCInviteFactory extends SCBaseFactory<IInviteController> {

    private final SCInvitation _invitation;

    /**
     * Default constructor. Uses an SCInviteControllerFactory.
     */
    public SCInviteFactory() {
        this(new SCInviteControllerFactory(null));
    }
    /**
     * Accepts an IControllerFactory object,
     * used for controller creation.
     *
     * @param factory the IControllerFactory to use.
     */
    public SCInviteFactory(IControllerFactory<IInviteController> factory) {
        this(factory, null);
    }
    /**
     * Accepts an IControllerFactory object,
     * used for controller creation, and the invitation to show.
     *
     * @param factory the IControllerFactory to use.
     * @param inv the invitation to initialize the controller with, may be null.
     */
    public SCInviteFactory(IControllerFactory<IInviteController> factory, SCInvitation inv) {
        super(factory);
        _invitation = inv;
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().invite();
    }

    @Override
    protected void onInitController(IInviteController controller) {
        controller.setData(_invitation);
    }
}
