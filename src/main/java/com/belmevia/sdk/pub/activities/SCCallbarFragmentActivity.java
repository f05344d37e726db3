/*
 * Hosts the call bar fragment for the id in the data_id extra. Its window shows over the lock
 * screen, keeps the screen on, has a transparent background and no title. Back presses go first to
 * the communication object that the fragment registers.
 */
package com.belmevia.sdk.pub.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCCallbarFragment;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;

public class SCCallbarFragmentActivity extends SCControlledFragmentActivity<ICallbarController> implements SCCallbarFragment.Callbacks {
    private IFragmentCommunication _fragmentCommunication;
    private String _userid;

    protected int getLayout(boolean isVideo) {

        return isVideo ? R.layout.sc_call_in_video : R.layout.sc_call_in_audio;
    }

    public String getUserid() {
        return _userid;
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs when no fragment has registered yet, or when the registered
        // one does not consume the press.
        if (_fragmentCommunication == null || !_fragmentCommunication.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Small screens are locked to portrait; large screens follow the device.
        if (!DeviceExtra.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must run before any content is set, so the window setup comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        _userid = getIntent().getStringExtra("com.belmevia.sdk.data_id");
    }

    @Override
    protected Fragment onCreateFragment() {
        // Without a layout extra, the default call bar layout is used.
        int layout = getIntent().getIntExtra("com.belmevia.sdk.layout", R.layout.sc_callbar);
        return SCCallbarFragment.create(getIntent().getStringExtra("com.belmevia.sdk.data_id"), layout);
    }

    @Override
    public void onRegisterCallbarCommunictation(IFragmentCommunication com) {
        // Replaces any earlier registration; onBackPressed consults only the latest one.
        _fragmentCommunication = com;
    }
}
