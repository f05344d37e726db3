package com.belmevia.sdk.pub.affiliate;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCBaseFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCTimelineFragment;
import com.belmevia.sdk.pub.gui.timeline.core.SCTimelineController;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * An placeholder activity to wrap a {@link SCTimelineFragment} instance.
 * <p/>
 * You can use it by adding an entry to your AndroidManifest.xml:
 * <pre>
 *    &lt;activity
 *         android:name=&quot;com.belmevia.sdk.pub.affiliate.SCTimelineActivity&quot;
 *         android:configChanges=&quot;orientation|screenSize|keyboardHidden&quot;
 *         android:label="@string/app_name"
 *         android:windowSoftInputMode="adjustResize|stateHidden"&gt;
 *     &lt;/activity&gt;
 * </pre>
 *
 *
 */
public class SCTimelineActivity extends SCBaseFragmentActivity implements FlexibleAdapter.OnItemSwipeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            final SCTimelineFragment fragment = SCTimelineFragment.create(null);
            getSupportFragmentManager().beginTransaction().add(
                    android.R.id.content,
                    fragment,
                    "timeline").commit();
        }

        //--- Hide the action bar...
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * Processes the registered row swipes.
     * Delegates to the controller of the contained timeline fragment.
     * @param position Swiped position
     * @param direction Swipe direction
     */
    @Override
    public void onItemSwipe(int position, int direction) {
        Ln.d("fc_tmp", "SCTimelineActivity.onItemSwipe() - pos: %d, direction: %s", position, direction);
        final SCTimelineFragment fragment = (SCTimelineFragment) getSupportFragmentManager().findFragmentByTag("timeline");
        if(fragment != null){
            ((SCTimelineController)fragment.getController()).onItemSwipe(position, direction);
        }
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        final SCTimelineFragment fragment = (SCTimelineFragment) getSupportFragmentManager().findFragmentByTag("timeline");
        if(fragment != null){
            ((SCTimelineController)fragment.getController()).onActionStateChanged(viewHolder, actionState);
        }
    }
}
