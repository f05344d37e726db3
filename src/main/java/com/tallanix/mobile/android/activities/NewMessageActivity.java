/*
 * Hosts the new-message screen. On creation it shows the action bar and enables its home button.
 * When the base activity asks for its fragment, it reads a layout id and a serialized friend from
 * the launching intent and passes both to NewMessageFragment. Up navigation runs the back action.
 */
package com.tallanix.mobile.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCNewMessageActivity;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.tallanix.mobile.android.fragments.NewMessageFragment;

/**
 * An activity representing the UI to send a new message.
 */
public class NewMessageActivity extends SCNewMessageActivity {
    /*
     * (non-Javadoc)
     *
     * @see
     * com.belmevia.sdk.pub.activities.SCBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().show();
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    protected Fragment onCreateFragment() {

        // getExtras() returns null when the intent carries no extras, so this activity expects to
        // be started with at least the layout extra.
        final int layout = this.getIntent().getExtras()
                .getInt("com.belmevia.sdk.layout");
        // If the contact extra is absent, friend is null and is passed on to the fragment as null.
        SCFriendData friend = (SCFriendData) this.getIntent().getSerializableExtra("com.belmevia.sdk.contact");
        return NewMessageFragment.create(friend, layout);
    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();

        return true;
    }
}
