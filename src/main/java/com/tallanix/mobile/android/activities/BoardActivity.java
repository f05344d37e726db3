/*
 * Hosts a chat board for one user id and publishes which chat is on screen through a static field.
 * onResume builds __activeChat from the intent's userid, cancels that user's notification and sets
 * the title, and onPause clears it, so isActiveChat and getActiveChat report a chat only between
 * those two calls. The SDK base class obtains the board and input fragments through the two
 * onCreate...Fragment hooks.
 */
package com.tallanix.mobile.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCBoardFragmentActivity;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.common.UseridAndLine;
import com.tallanix.mobile.android.data.board.ChatInputFrgament;
import com.tallanix.mobile.android.fragments.BoardFragment;
import com.tallanix.mobile.android.util.ContactsUtil;
import com.tallanix.mobile.android.util.Str;

public class BoardActivity extends SCBoardFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        __activeChat = new UseridAndLine();
        __activeChat.userid = getIntent().getStringExtra("com.belmevia.sdk.userid");

        // With an empty user id __activeChat stays set but without a userid, so isActiveChat still
        // answers false.
        if (!Str.isEmpty(__activeChat.userid)) {
            C2CallSdk.notifier().cancelNotification(this, __activeChat.userid);
            // Only phone-number ids change the title: a looked-up contact name if one exists, else
            // the number itself; other ids keep the default title.
            if (Str.isPhonenumber(__activeChat.userid)) {
                String lookup = ContactsUtil.phoneNumberLookupName(__activeChat.userid, false);
                if (lookup != null) {
                    setTitle(lookup);
                } else {
                    setTitle(__activeChat.userid);
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        __activeChat = null;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Compares userid alone; line only appears in the log. Returns false whenever no board is
     * between onResume and onPause.
     */
    public static boolean isActiveChat(String userid, int line) {
        Ln.d("tallanix", "BoardActivity.isActiveChat() - userid: %s, line: %d, activeChat: %s", userid, line, __activeChat);
        if (__activeChat != null && !Str.isEmpty(__activeChat.userid)) {
            return __activeChat.userid.equals(userid);
        }
        return false;
    }

    public static UseridAndLine getActiveChat() {
        return __activeChat;
    }

    @Override
    protected Fragment onCreateBoardFragment(final String userid) {
        return BoardFragment.create(userid, getIntent().getExtras());
    }

    @Override
    protected Fragment onCreateMessageInputFragment(final String userid) {
        try {
            SCFriendData friend = null;
            // Phone numbers get a fresh SCFriendData without a database read; other ids are read
            // from the DAO and fall back to a fresh object when no row exists, so friend is
            // non-null on every path.
            if(Str.isPhonenumber(userid)) {
                friend = new SCFriendData(userid);
            } else {
                friend = SCFriendData.dao().queryForId(userid);
                if (friend == null) {
                    friend = new SCFriendData(userid);
                }
            }

            if (friend != null) {
                return ChatInputFrgament.create(friend, getIntent().getExtras(), R.layout.sc_board_part_chatinput);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when the lookup or fragment creation threw; the stack trace is printed
        // first.
        throw new IllegalStateException("No friend found for userid: " + userid);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private static UseridAndLine __activeChat;

}
