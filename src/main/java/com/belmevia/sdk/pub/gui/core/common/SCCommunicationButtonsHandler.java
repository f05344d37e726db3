/*
 * A singleton that turns the call, video and message buttons on a contact into actions.
 * processCallClicked and processVideoClicked check the contact's online status and open the
 * offline dialog for unavailable contacts. Otherwise they pass to call, which checks
 * ConnectionGuard and status again and then places the call through CallManager, sends a push, or
 * shows an offline toast. processSendMessageClicked opens the message board for the controller's
 * user. A plus-prefixed number counts as callable by voice whatever its status, but video turns it
 * away.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.runtime.ConnectionGuard;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.gui.dialog.SCMessageBox;

public class SCCommunicationButtonsHandler  {
    
    private static SCCommunicationButtonsHandler instance = new SCCommunicationButtonsHandler();
    
    private SCCommunicationButtonsHandler () {
        
    }
    
    private void call (IUserController<?> controller, SCFriendData friend, boolean video) {

        if(friend == null) {
            Ln.w("fc_tmp", "* * * Warning: SCCommunicationButtonsHandler.call() - contact is null!");
            return;
        }
        // Work continues only when checkConnection returns false, as in processSendMessageClicked.
        if(!ConnectionGuard.checkConnection(controller.getContext(), null)) {
            // Push status is tested first, so a contact in that status gets a push message rather
            // than a call, even with a plus-prefixed id.
            if(friend.getManager().getStatus() == SCOnlineStatus.Push) {
                push(controller.getContext(), friend);
            } else if(friend.getManager().getStatus().isAvailable() || StringUtil2.isPlusPrefixedNumber(friend.getId())) {
                Ln.d("fc_tmp", "SCCommunicationButtonsHandler.call() - calling: %s", friend.getId());
                // The group flag comes from the contact's manager, so group contacts go through
                // the same path.
                CallManager.getInstance().call(controller, friend.getId(), false, video, friend.getManager().isGroup());                
            } else {
                showFriendOfflineMessage(controller.getContext(), friend);
            }
            
        }
    }

    public static SCCommunicationButtonsHandler instance() {
        return instance;
    }
    
    public static void push(Context context, SCFriendData friend) {
        if(friend == null)
            return;
        // push returns silently on a null friend, when isConnected is true, or for an artificial
        // user.
        if(ConnectionGuard.isConnected(context))
            return;
        
        if(friend.getManager().isArtificialUser())
            return;
        
        // The text is the user's saved preference under key_defaultPushMessage, or
        // sc_push_default_text if none is stored.
        String defaultPushMessage = PreferenceUtil.getString(context, context.getResources().getString(R.string.key_defaultPushMessage), context.getResources().getString(R.string.sc_push_default_text));
        
        int pushType = 1;
        
        boolean okay = C2CallServiceMediator.getInstance().sendPushMessage(pushType, friend.getId(), defaultPushMessage, (String)null);

        // The boolean from sendPushMessage decides between an info box and a generic error box.
        if(okay)
            SCMessageBox.showInfo(context, context.getResources().getString(R.string.sc_msg_push_sent));
        else
            SCMessageBox.showError(context, context.getResources().getString(R.string.sc_msg_unknown_error));
    }

    private void showFriendOfflineMessage(Context context, SCFriendData friend) {
        ToastUtil.showToastText(
                context                
                , String.format(context.getString(R.string.sc_msg_friend_offline), friend.getDisplayName())
                , Toast.LENGTH_SHORT
                , Gravity.CENTER);
    }

    public void processCallClicked(Activity parent, IUserController<?> controller, SCFriendData contact) {
        if(contact == null) {
            Ln.w("fc_tmp", "* * * Warning: SCCommunicationButtonsHandler.processCallClicked() - contact is null!");
            return;
        }
        SCOnlineStatus status = contact.getManager().getStatus();
        Ln.d("fc_tmp", "SCCommunicationButtonsHandler.processCallClicked() - userid: %s, status: %s", contact.getId(), status);

        // Here a plus-prefixed number skips the status check; call then checks the status once
        // more.
        if(status.isAvailable() || StringUtil2.isPlusPrefixedNumber(contact.getId())) {
            call(controller, contact, false);
        } else {
            C2CallSdk.dialogFactory().createOfflineComunicationDialog(controller);
        }
    }
    
    public void processSendMessageClicked(Activity parent, IUserController<?> controller, SCFriendData contact) {
        if(contact == null)
            return;
        if(!ConnectionGuard.checkConnection(controller.getContext(), null)) {
            // The board opens for controller.getUserid(), not for the contact passed in.
            C2CallSdk.startControl().openBoard(parent, null, R.layout.sc_board, controller.getUserid(), StartType.Activity);
        }
    }
    
    public void processVideoClicked(Activity parent, IUserController<?> controller, SCFriendData friend) {
        if(friend == null)
            return;
        // The plus-number check comes before the status check, so such numbers get the "video not
        // available" toast even when online.
        if(StringUtil2.isPlusPrefixedNumber(friend.getId())) {
            ToastUtil.showToast(controller.getContext(), R.string.sc_msg_friend_video_not_available, Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        
        if(!friend.getManager().getStatus().isAvailable()) {
            C2CallSdk.dialogFactory().createOfflineComunicationDialog(controller);
            return;
        }
        
        call(controller, friend, true);
    }
}
