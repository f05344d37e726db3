/*
 * Builds a message input fragment for one friend whose arguments are the caller's extras merged
 * with the arguments that the SDK's own factory builds for that friend and layout.
 */
package com.tallanix.mobile.android.data.board;

import android.os.Bundle;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.SCNewMessageFragment;

/**
 * The message input under the legacy chat board.
 */
public class ChatInputFrgament extends SCNewMessageFragment {

    public static ChatInputFrgament create(final SCFriendData friend, final Bundle extras, final int layout) {
        final Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        // putAll runs after the copy of extras, so any key that the SDK factory sets wins over the
        // same key in extras.
        args.putAll(SCNewMessageFragment.create(friend, layout, false).getArguments());
        final ChatInputFrgament f = new ChatInputFrgament();
        f.setArguments(args);
        return f;
    }
}
