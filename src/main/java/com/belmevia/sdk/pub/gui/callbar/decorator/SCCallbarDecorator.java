/*
 * Fills a call bar's views from its controller and from call-wide singletons: the caller name, the
 * call status, the elapsed duration, the caller picture, and the visibility of the DTMF and
 * group-info buttons. decorate runs these steps in a fixed order and skips them all when the
 * controller or its view holder is null. The picture step works differently from the rest. It runs
 * at most once per decorator instance, guarded by a flag, and hands the fetched bitmap to the
 * controller's remote picture listener from a background thread. The other steps write straight
 * into the views on every decorate call.
 */
package com.belmevia.sdk.pub.gui.callbar.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.comments.events.CallEventListener;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.time.Duration;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public class SCCallbarDecorator extends SCBaseDecorator<ICallbarController> implements ICallbarDecorator {


    /***********************************************************************************************
     * Variables
     **********************************************************************************************/
    private boolean _isPictureLoaded = false;


    /***********************************************************************************************
     * Public methods
     **********************************************************************************************/
    @Override
    public void decorate(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.decorate() - controller: %s", controller);
        // A call bar without a controller or view holder is left untouched rather than failing, so
        // decorate may be called before the views exist.
        if(controller != null && controller.getViewHolder() != null) {
            onDecorateTextCaller(controller);
            onDecorateStatus(controller);
            onDecorateDuration(controller);
            onDecoratePicture(controller);
            onDecorateDTMF(controller);
            onDecorateGroupInfo(controller);
        }
    }


    // The picture is loaded only once, in a background thread
    private void onDecoratePicture(final ICallbarController controller) {
        if(_isPictureLoaded)
            return;
        // The flag is set before the caller id is checked. An empty id therefore means no picture
        // for this decorator's whole lifetime, even if an id turns up on a later decorate call.
        _isPictureLoaded = true;
        final String callerId = controller.getUserId();
        if(StringUtil2.isEmpty(callerId))
            return;

        // Loading the friend record and requesting the bitmap both happen off the calling thread.
        // The image reaches the view only through the controller's remote picture listener, never
        // from this method.
        new Thread() {
            public void run() {
                try {
                    SCFriendData data = SCFriendManager.load(callerId);
                    if(data != null) {
                        String url = data.getImageLarge();
                        Ln.d("fc_tmp", "SCCallbarDecorator.onDecoratoPicture() - picture url: %s", url);
                        SCBitmapManager.instance().getRemoteBitmap(url, controller.getRemotePictureListener(), data);
                    }
                }
                catch(Exception ex) {
                    // A failure only prints the stack trace. Because the flag is already set, the
                    // load is not retried on later decorate calls.
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    public void onDecorateDTMF(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.onDecorateDTMF() - userid: %s", controller.getUserId());
        // A missing or empty user id hides the DTMF button.
        if(StringUtil2.isEmpty(controller.getUserId()) == true) {
            setVisibility(controller.getViewHolder().getItemButtonDTMF(), false);
        }
        else {
            // With a user id present, the DTMF button is shown only when
            // StringUtil2.isPlusPrefixedNumber accepts the id.
            boolean visible = StringUtil2.isPlusPrefixedNumber(controller.getUserId());
            setVisibility(controller.getViewHolder().getItemButtonDTMF(), visible);
        }
    }

    public void onDecorateDuration(ICallbarController controller) {
        // The duration comes from the CallEventListener singleton, not from the controller. Each
        // call to decorate shows whatever that listener reports at that moment, formatted by
        // Duration.formatTime(false).
        long durationMs = CallEventListener.getInstance().getCallDuration();
        String streamposStr = new Duration(durationMs).formatTime(false);
        setText(controller.getViewHolder().getItemTextDuration(), streamposStr);
    }

    public void onDecorateGroupInfo(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.onDecorateGroupInfo()");
        SCFriendData friend = controller.getFriend();
        boolean visible = false;
        if(friend != null) {
            // The button is shown only for a known friend whose manager reports a group. A null
            // friend keeps it hidden.
            visible = friend.getManager().isGroup();
        }
        setVisibility(controller.getViewHolder().getItemButtonGroupInfo(), visible);
    }

    public void onDecorateStatus(ICallbarController controller) {
        SCCallStatus callStatus = SCCoreFacade.instance().getCallStatus();
        if(callStatus == null) {
            // A null status from the core facade is displayed as Dialing, so the status text is
            // never left unset.
            callStatus = SCCallStatus.Dialing;
        }
        setText(controller.getViewHolder().getItemTextStatus(), callStatus.toString());
    }

    public void onDecorateTextCaller(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.onDecorateTextCaller() - callerName: %s", controller.getCallerName());

        // The caller name is written into the view holder's callee text view.
        setText(controller.getViewHolder().getItemTextCallee(), controller.getCallerName());
    }
}
