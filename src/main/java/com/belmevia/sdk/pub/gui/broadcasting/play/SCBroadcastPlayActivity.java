/*
 * Hosts the broadcast player full screen. It reads the broadcast extra from its intent and stops
 * at once if it is missing. On first creation it puts an SCBroadcastPlayFragment into the content
 * view with the broadcast as its argument, then hides the platform action bar if one exists.
 */
package com.belmevia.sdk.pub.gui.broadcasting.play;

import android.os.Bundle;

import com.belmevia.sdk.pub.activities.core.SCBaseFragmentActivity;
import com.belmevia.sdk.pub.common.SCBroadcast;

public class SCBroadcastPlayActivity extends SCBaseFragmentActivity {
    /*************************************************************************************************************
     * Interface SCBaseFragmentActivity
     *************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SCBroadcast bcast = getIntent().getParcelableExtra("com.belmevia.sdk.BroadcastPlay.broadcast");
        if(bcast == null){
            // Throws rather than opening a player with nothing to play.
            throw new IllegalArgumentException("extraData SCExtraData.BroadcastPlay.EXTRA_DATA_BROADCAST must not be null!");
        }

        Bundle args = new Bundle();
        args.putParcelable("com.belmevia.sdk.BroadcastPlay.broadcast", bcast);
        // After a recreation the fragment manager restores the existing fragment. Adding another
        // here would stack a second player.
        if(savedInstanceState == null){
            SCBroadcastPlayFragment f = SCBroadcastPlayFragment.create(args);

            getSupportFragmentManager().beginTransaction().replace(
                    android.R.id.content, f).commit();
        }
        // getActionBar is the platform action bar, which is null under themes without one.
        if(getActionBar()!=null){
            getActionBar().hide();
        }

    }

}
