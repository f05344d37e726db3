/*
 * Opens the SDK's share-location screen for a result, from an activity or a fragment, under the
 * PICK_LOCATION request code.
 */
package com.belmevia.sdk.pub.richmessage;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCShareLocationActivity;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;

public class SCRichMediaLocationObject extends SCRichMediaObject {

    public SCRichMediaLocationObject(String userId) {
        super(userId, TYPE_LOCATION);
    }

    public SCRichMediaLocationObject() {
        super(TYPE_LOCATION);
    }


    public void pickLocation(Activity activity) {
        activity.startActivityForResult(pickLocationIntent(activity), SCActivityRequestCodes.PICK_LOCATION);
    }

    public void pickLocation(Fragment fragment) {
        // The fragment must be attached, because its activity is the context for the intent.
        fragment.startActivityForResult(pickLocationIntent(fragment.getActivity()), SCActivityRequestCodes.PICK_LOCATION);
    }

    /**
     * Both pickLocation overloads build their intent here, so overriding this changes both.
     */
    protected Intent pickLocationIntent(Activity activity) {
        return new Intent(activity, SCShareLocationActivity.class);
    }
}
