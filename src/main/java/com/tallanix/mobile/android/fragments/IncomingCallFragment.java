/*
 * An incoming call fragment set up through the SDK's factory and then given the app's
 * IncomingCallController.
 */
package com.tallanix.mobile.android.fragments;

import android.view.View;

import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.fragments.SCIncomingCallFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;
import com.tallanix.mobile.android.data.incomingcall.IncomingCallController;

/**
 * The incoming call screen with the app's controller, which shows the called line.
 */
public class IncomingCallFragment extends SCIncomingCallFragment {

    public static IncomingCallFragment create(final SCIncomingCallData data, final int layout) {
        final SCIncomingCallFragment base = SCIncomingCallFragment.create(data, layout);
        final IncomingCallFragment f = new IncomingCallFragment();
        // The call data is held in a field as well as in the arguments, so both are copied from
        // the SDK-built instance. Copying only the arguments would leave this field as a fresh
        // instance holds it.
        f.incomingCallData = base.incomingCallData;
        f.setArguments(base.getArguments());
        return f;
    }

    @Override
    protected IIncomingCallController onCreateController(final View v, final SCViewDescription vd) {
        return new IncomingCallController(v, vd);
    }
}
