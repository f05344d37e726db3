/*
 * Handles profile updates on a single background thread and consumes them. For a non-null profile
 * it copies the VAT flag from the current credit, initializes UserSecurityManager with the profile
 * id, and re-posts the event as sticky on the default EventBus. A null profile is only logged, so
 * nothing is initialized or re-posted.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.runtime.UserSecurityManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class UserProfileEventListener extends BaseEventListener {
    
    // Properties
    private static UserProfileEventListener    instance;
    
    // Constructor    
    private UserProfileEventListener() { }
    
    /**
     * Return the singleton instance
     */
    public static UserProfileEventListener getInstance() {
        if (instance == null) {
            synchronized (UserProfileEventListener.class) {
                if (instance == null) {
                    instance = new UserProfileEventListener();
                }
            }
        }
        return instance;
    }
    
         
    @SCEventCallback(consume=true, threadMode=SCThreadMode.SingleBackground)
    public void onEvent(final SCProfileUpdateEvent evt) {
        Ln.d("fc_tmp", "UserProfileEventListener.onEvent() - evt: %s", evt);

        SCProfile profile = evt.getValue();
        if(profile == null) {
            Ln.d("fc_eventlistener", "* * * Profile update: profile is null");
        }
        else {
            Ln.d("fc_eventlistener", "* * * Profile update: %s", profile.getId());
            final SCCredit credit = SCCoreFacade.instance().getCredit();
            // When there is no credit, the profile keeps whatever VAT value it arrived with.
            if(credit != null) {
                profile.setVat(credit.isVat());
            }
            // Initialization comes before the sticky post, so subscribers receive the event only
            // after initialize has been called for this id.
            UserSecurityManager.initialize(profile.getId()); 
            EventBus.getDefault().postSticky(evt, this);
        }
    }
}
