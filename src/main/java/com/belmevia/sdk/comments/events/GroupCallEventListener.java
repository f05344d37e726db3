/*
 * Keeps the group call tracker in step with group call events, on a single background thread. A
 * call that has members is stored under its group id, and a call without members removes that
 * group's entry.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.groupcall.GroupCallTracker;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent;

public class GroupCallEventListener extends BaseEventListener {

    private static GroupCallEventListener instance;

    private GroupCallEventListener() {
        super();
    }

    public static GroupCallEventListener getInstance(){
        if(instance == null){
            synchronized (GroupCallEventListener.class) {
                if(instance == null){
                    instance = new GroupCallEventListener();
                }
            }
        }
        return instance;
    }

    @SCEventCallback (threadMode = SCThreadMode.SingleBackground)
    public void onEvent(SCGroupCallEvent evt){
        final SCGroupCall groupCall = evt.getValue();

        // Null and empty member lists are handled the same way. Example: a group with 3 members
        // goes to addItem under its id, and the same id later arriving with 0 members is removed.
        if(groupCall.getMembers() == null || groupCall.getMembers().size() == 0){
            GroupCallTracker.getInstance().removeItem(groupCall.getGroupId());
            return;
        }
        Ln.d("fc_tmp", "Incoming GroupEvent : %d / %s", groupCall.getMembers().size(), groupCall.getGroupId());
        GroupCallTracker.getInstance().addItem(groupCall.getGroupId(), groupCall);
    }
}
