/*
 * Fragment that shows the broadcast control bar. Its overrides supply the sc_broadcast_controls
 * layout and the view description from the SDK's registry. They also supply a new
 * SCBroadcastControlsController built on the fragment's view. create() stores the given bundle as
 * the fragment's arguments.
 */
package com.belmevia.sdk.pub.gui.broadcasting.controls;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastControlsFragment extends SCBaseFragment<IBroadcastControlsController, IFragmentCallbacks>{

    public static SCBroadcastControlsFragment create(Bundle args){
        SCBroadcastControlsFragment res = new SCBroadcastControlsFragment();
        res.setArguments(args);
        return res;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_broadcast_controls;
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.vd().broadcastControls();
    }

    @Override
    protected IBroadcastControlsController onCreateController(View view, SCViewDescription vd) {
        return new SCBroadcastControlsController(view, vd);
    }
}
