/*
 * Shows an incoming call over the lock screen in a controlled fragment activity. The call data
 * comes from the call manager, or from the intent's parcelable extra when the manager has none.
 * The fragment registers a communication object, which gets the first chance to handle the back
 * key.
 */
package com.belmevia.sdk.pub.activities;

import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.fragments.SCIncomingCallFragment;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;
import com.belmevia.sdk.pub.util.SCCallManager;

public class SCIncomingCallFragmentActivity
                extends
                SCControlledFragmentActivity<IIncomingCallController>
                implements SCIncomingCallFragment.Callbacks
{
    /**
     * Set by the fragment through onRegisterIncomingCallCommunictation; while it is null, back
     * presses go straight to the default handling.
     */
    private IFragmentCommunication _fragmentCommunication;

    @Override
    protected Fragment onCreateFragment()
    {
        Ln.d("fc_tmp", "SCIncomingCallFragmentActivity.onCreate()");
        SCIncomingCallData data = SCCallManager.getIncomingCallData();

        // If we have no incoming call data available we try the extras
        if(data == null)
            data = getIntent().getParcelableExtra("com.belmevia.sdk.incoming_call");

        // The flags wake the screen, show the call above the lock screen and keep the display on
        // while the call screen is visible.
        this.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int layout = getLayoutFromIntent();
        if(layout == 0)
        {
            // Example: with no layout in the intent and a video call, the result is
            // sc_call_in_video; null data counts as audio.
            layout = getLayout(data != null && data.isVideoCall);
        }
        return SCIncomingCallFragment.create(data, layout);
    }

    @Override
    public void onRegisterIncomingCallCommunictation(IFragmentCommunication fragmentCommunication)
    {
        _fragmentCommunication = fragmentCommunication;
    }

    @Override
    public void onBackPressed()
    {
        boolean eaten = false;
        if(_fragmentCommunication != null)
            eaten = _fragmentCommunication.onBackPressed();

        // The default back handling runs only if the fragment did not consume the key.
        if(!eaten)
            super.onBackPressed();
    }

    protected int getLayout(boolean isVideo)
    {
        return isVideo ? R.layout.sc_call_in_video : R.layout.sc_call_in_audio;
    }

}
