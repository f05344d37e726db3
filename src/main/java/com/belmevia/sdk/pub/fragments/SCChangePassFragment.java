/*
 * Hosts the change-password screen. Its Save menu item is enabled only while the controller
 * reports valid input. When the controller emits InputValidityChanged, the fragment invalidates
 * the options menu. That triggers onCreateOptionsMenu again, which reads controller.isInputValid()
 * and updates the Save item's enabled state. Tapping Save calls controller.save() through the
 * overridable onMenuSaveClicked hook.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.changepassword.controller.IChangePassController;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public class SCChangePassFragment extends SCBaseFragment<IChangePassController, SCChangePassFragment.Callbacks> {

    public static interface Callbacks extends IFragmentCallbacks {
    }

    public static SCChangePassFragment create(int layout) {
        final Bundle extras = new Bundle();
        extras.putInt("com.belmevia.sdk.layout", layout);
        SCChangePassFragment fragment = new SCChangePassFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    public SCChangePassFragment() {
        super(Callbacks.class);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_change_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This runs whenever the menu is rebuilt, including after invalidateOptionsMenu. If the
     * controller does not exist yet, the menu is still inflated but Save keeps its state from the
     * menu resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sc_menu_changepass, menu);

        final IChangePassController controller = getController();
        if (controller == null)
            return;

        boolean isInputValid = controller.isInputValid();

        final MenuItem miSave = menu.findItem(R.id.menu_save);
        if (miSave != null) {
            // The lookup is null-checked so that a replacement menu resource without menu_save
            // does not crash.
            miSave.setEnabled(isInputValid);
        }
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().changePass();
    }

    @Override
    protected IChangePassController onCreateController(View view, SCViewDescription vd) {
        return new SCChangePassController(view, vd);
    }

    @Override
    public void onControllerEvent(SCBaseControllerEvent event) {
        Ln.d("fc_tmp", "ChangePassFragment.onMediatorEvent() - event: %s", event.getEventType());
        // Only InputValidityChanged is handled here. Every other event type goes to the base
        // fragment, so the base handling still applies to them.
        switch (event.getEventType()) {
            case InputValidityChanged:
                getActivity().invalidateOptionsMenu();
                break;
            default:
                super.onControllerEvent(event);
        }
    }

    /**
     * Protected so that subclasses can change what Save does. The null check covers a Save tap
     * before the controller exists.
     */
    protected void onMenuSaveClicked(MenuItem item) {
        final IChangePassController controller = getController();
        if (controller != null) {
            controller.save();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Returning true marks the Save tap as consumed. Any other item is left to the base
        // fragment.
        if (id == R.id.menu_save) {
            onMenuSaveClicked(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
