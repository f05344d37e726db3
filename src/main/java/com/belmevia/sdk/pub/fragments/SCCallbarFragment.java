/*
 * Hosts a call bar bound to a single data id taken from the fragment arguments. The id is read
 * only when the controller is built in onCreateController, and nothing is stored in a field. The
 * fragment serves as its own communication object and hands itself to the host through
 * onRegisterCallbarCommunictation.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallbarFragment extends SCBaseFragment<ICallbarController, SCCallbarFragment.Callbacks> implements IFragmentCommunication {

    public static interface Callbacks extends IFragmentCallbacks {
        void onRegisterCallbarCommunictation(IFragmentCommunication communication);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_callbar;
    }
    /**
     * The data id and the layout are both written unconditionally. A null dataId is stored as-is
     * and later reaches SCCallbarController unchanged.
     */
    public static SCCallbarFragment create(String dataId, int layout) {
        final Bundle extras = new Bundle();
        extras.putString("com.belmevia.sdk.data_id", dataId);
        extras.putInt("com.belmevia.sdk.layout", layout);
        SCCallbarFragment fragment = new SCCallbarFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    public SCCallbarFragment(){
        super(Callbacks.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBindCommunication(Callbacks callbacks) {
        callbacks.onRegisterCallbarCommunictation(this);
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().callbar();
    }

    @Override
    protected ICallbarController onCreateController(View view, SCViewDescription vd) {
        // getArguments() is dereferenced directly, so this fragment must be created with
        // arguments, normally through create().
        String id = getArguments().getString("com.belmevia.sdk.data_id");
        return new SCCallbarController(view, vd, id);
    }

    /**
     * Overridden with an empty body, so the base class's post-create step does not run for this
     * fragment and no setup follows controller construction.
     */
    @Override
    protected void onControllerPostCreate(ICallbarController controller) {
    }

    @Override
    protected IFragmentCommunication onCreateCommunication() {
        // Returns this instance, which onBindCommunication then registers with the host's
        // callbacks.
        return this;
    }
}
