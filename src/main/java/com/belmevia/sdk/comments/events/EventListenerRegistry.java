/*
 * Constructing an instance calls getInstance on each of the listed event listener singletons in
 * turn, so each one exists once the constructor returns. Constructing it again reuses the
 * instances already created and makes no new ones.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;

public class EventListenerRegistry {
    
    public EventListenerRegistry() {
        Ln.e("fc_tmp", "SCEventListener()");

        
        
        // Only the creation that getInstance performs matters here; the returned references are
        // discarded.
        BoardEventListener.getInstance();
        BoardEventListener2.getInstance();
        
        FriendExtraEventListener.getInstance();
        
        
        FriendsEventListener.getInstance();
        InsertMessageEventListener.getInstance();
        PresenceEventListener.getInstance();
        UserProfileEventListener.getInstance();
        CallEventListener.getInstance();
        IncomingCallEventListener.getInstance();
        PaymentEventListener.getInstance();
        CreditUpdateEventListener.getInstance();
        StatusChangeEventListener.getInstance();
        NewRelationsEventListener.getInstance();
        GroupCallEventListener.getInstance();
        LoginSuccessEventListener.getInstance();
        TimelineEventListener.getInstance();
        TagEventListener.getInstance();
    }
    
}
