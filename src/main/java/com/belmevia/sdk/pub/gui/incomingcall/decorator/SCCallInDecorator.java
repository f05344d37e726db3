/*
 * Fills the incoming-call screen with the caller's display name and picture, both keyed by the
 * callerId in the controller's data. decorate returns early unless the controller, its view holder
 * and its data are all present. It then sets the name synchronously and starts a thread that loads
 * the friend record and requests its large image from the bitmap manager, passing the controller's
 * remote picture listener.
 */
package com.belmevia.sdk.pub.gui.incomingcall.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public class SCCallInDecorator extends SCBaseDecorator<IIncomingCallController> implements ICallInDecorator {

    public void onDecoratePicture(final IIncomingCallController controller) {
        final String callerId = controller.getData().callerId;
        // With no caller id there is nothing to look up, so no thread starts and the picture stays
        // as it is.
        if(StringUtil2.isEmpty(callerId))
            return;

        // A new thread runs on each decoration to keep the database lookup and image request off
        // the calling thread; any exception there is only printed.
        new Thread(){
            @Override
            public void run() {
                try
                {
                    SCFriendData friend= SCFriendManager.load(callerId);
                    // Callers without a stored friend record get no picture request.
                    if(friend != null) {
                        String url = friend.getImageLarge();
                        Ln.d("fc_tmp", "SCCallInDecorator.onDecoratoPicture() - picture url: %s", url);
                        SCBitmapManager.instance().getRemoteBitmap(url , controller.getRemotePictureListener(), friend);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void onDecorateTextCaller(IIncomingCallController controller) {
        final String id = controller.getData().callerId;
        if(StringUtil2.isEmpty(id)){
            Ln.d("fc_tmp", "* * * Warning: SCCallInDecorator.onDecorateTextCaller() - userid is null");
            return;
        }

        // The display name is resolved from the contact resolver for this user id, with true as
        // the second argument, and written into the caller text view.
        String name = C2CallSdk.contactResolver().getDisplayNameByUserid(id, true);
        Ln.d("fc_tmp", "SCCallInDecorator.onDecorateTextCaller() - id: %s / name: %s", id, name);
        SCBaseDecorator.setText(controller.getViewHolder().getItemTextCaller(), name);

    }

    @Override
    public void decorate(IIncomingCallController controller) {
        if(controller == null || controller.getViewHolder() == null || controller.getData() == null)
            return;
        
        // The name is set before this returns, while the picture work may still be running
        // afterwards.
        onDecorateTextCaller(controller);
        onDecoratePicture(controller);
    }


}
