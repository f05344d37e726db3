package com.tallanix.mobile.android.fragments;

import android.os.Bundle;

import com.belmevia.sdk.pub.fragments.SCBoardFragment;

/**
 * The legacy chat board of one user, with the extras of the chat's intent.
 */
public class BoardFragment extends SCBoardFragment {

    public static BoardFragment create(final String userid, final Bundle extras) {
        final Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putString("com.belmevia.sdk.userid", userid);
        final BoardFragment f = new BoardFragment();
        f.setArguments(args);
        return f;
    }
}
