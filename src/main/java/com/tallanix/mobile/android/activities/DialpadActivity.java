/*
 * Shows the dialpad and picks its options menu from the current profile. The base activity builds
 * the fragment through onCreateFragment with the sc_dialpad layout, and onCreateOptionsMenu
 * chooses one of two menus whenever the menu is created.
 */
package com.tallanix.mobile.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCDialpadFragmentActivity;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.fragments.DialpadFragment;

public class DialpadActivity extends SCDialpadFragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreateFragment() {
        return DialpadFragment.create(null, R.layout.sc_dialpad);
    }

    /**
     * Devices with a hardware menu key are left alone; otherwise the flag is read by name through
     * reflection, and if that lookup fails the exception is printed and the window keeps its
     * flags.
     */
    private void initMenuButton() {
        // Request a menu button on devices without a hardware menu key
        if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        SCProfile prof = SCProfileHandler.instance().getProfile();
        // Any non-null C2Company entry in the profile selects the no-credit menu; no profile or no
        // entry selects the standard one.
        if (prof != null && prof.getUserData("C2Company") != null) {
            menuInflater.inflate(R.menu.sw_menu_dialpad_nocredit, menu);
        } else {
            menuInflater.inflate(R.menu.sw_menu_dialpad, menu);
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
