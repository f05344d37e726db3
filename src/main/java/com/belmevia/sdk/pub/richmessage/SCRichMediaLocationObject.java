package com.belmevia.sdk.pub.richmessage;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCShareLocationActivity;

public class SCRichMediaLocationObject extends SCRichMediaObject {

    public SCRichMediaLocationObject(String userId) {
        super(userId, 0);
    }

    public SCRichMediaLocationObject() {
        super(0);
    }


    public void pickLocation(Activity activity) {
        activity.startActivityForResult(pickLocationIntent(activity), 9);
    }

    public void pickLocation(Fragment fragment) {
        fragment.startActivityForResult(pickLocationIntent(fragment.getActivity()), 9);
    }

    /**
     * The Fragment overload passes the fragment's activity as the context for this intent.
     */
    protected Intent pickLocationIntent(Activity activity) {
        return new Intent(activity, SCShareLocationActivity.class);
    }
}
