/*
 * Drives one board event row: it binds SCBoardEventData to a view holder, loads the sender picture
 * through the SCBitmapManager callbacks it implements itself, and runs the row's message actions
 * (recall, delete, copy, forward, retry). Each new data object passed to setData registers or
 * removes a status observer depending on event direction, triggers a read report and may record
 * the event in the new-message cache. The observer writes status changes into the data and redraws
 * the status icon through the handler. Detaching the view unregisters the observer and calls
 * onDestroy, which clears the requested picture URL.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.media2.EventCache;
import com.belmevia.sdk.readreport.ReadReportHandler;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.cache.store.KeyedSetStore;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.SCSelectFriendsFragmentActivity;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCMessageStatusHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler;
import com.belmevia.sdk.pub.eventbus.events.SCBoardItemLongClickedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCBoardUserPictureClickedEvent;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemBaseDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemBaseDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class SCBoardListItemBaseController<V extends IBoardListItemBaseViewHolder, D extends IBoardListItemBaseDecorator<?, ?>> extends SCBasePictureListItemController<SCBoardEventData, V>
        implements IBoardListItemBaseController<V>, SCBitmapManager.IBitmapListener, SCBitmapManager.IBitmapUpdateVerifier {

    /**
     * Fixed at construction and returned by getBoardListItemType.
     */
    private final SCBoardListItemType _listItemType;

    /**
     * URL of the bitmap actually shown in the item picture, set only after setImageBitmap succeeds
     * on the handler thread.
     */
    private String _pictureUrl = null;

    /**
     * URL most recently requested for loading; cleared by clearBitmapLoadUrl and onDestroy, after
     * which isUrlStillValid rejects every URL.
     */
    private String _remotePictureUrl = null;

    /**
     * One observer instance per controller, so repeated add and delete calls on
     * SCMessageStatusHandler always refer to the same object.
     */
    private final StatusObserver _statusObserver = new StatusObserver();


    public SCBoardListItemBaseController(SCBoardListItemType type, View item, SCViewDescription vd, SCBoardEventData data) {
        // The friend lookup runs right after super stores the data, because updateFriend reads it
        // through getData().
        super(item, vd, data);
        updateFriend();
        _listItemType = type;
    }


    /**
     * Subclasses may override this to change what is handed to the forward screen; by default it
     * is the event's display text.
     */
    protected String getForwardText() {
        return getData().getManager().getDisplayText();

    }

    @Override
    public SCBitmapManager.IBitmapUpdateVerifier getBitmapUpdateVerifier() {
        return this;
    }

    @Override
    public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier() {
        return this;
    }

    @Override
    public SCBitmapManager.IBitmapListener getRemoteUserPictureListener() {
        return this;
    }

    @Override
    public SCBoardListItemType getBoardListItemType() {
        return _listItemType;
    }

    @Override
    public int getDefaultPictureResource() {
        return R.drawable.sc_std_picture_user_src;
    }

    @Override
    public void setBitmapLoadUrl(String url) {
        _remotePictureUrl = url;
    }

    @Override
    public void clearBitmapLoadUrl() {
        _remotePictureUrl = null;
    }

    /**
     * True only while url matches the pending request, e.g. after setBitmapLoadUrl("a") then
     * clearBitmapLoadUrl(), "a" is no longer valid.
     */
    @Override
    public boolean isUrlStillValid(String url) {
        return _remotePictureUrl != null && _remotePictureUrl.equals(url);
    }

    /**
     * Requires url to be both the requested and the displayed URL, so a URL that was shown but
     * then replaced by a new request does not count as loaded.
     */
    @Override
    public boolean isUrlAlreadyLoaded(String url) {
        return _pictureUrl != null && _remotePictureUrl != null && _remotePictureUrl.equals(url) && _pictureUrl.equals(url);
    }

    @Override
    public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
        Ln.d("fc_test", "onRemoteBitmapLoaded -- 1");
        // Skips the UI work when this URL is already displayed.
        if (StringUtil2.equalsNullSafe(_pictureUrl, url)) {
            Ln.d("fc_tmp", " SCBoardListItemBaseController--- no need to update picture - ", url);
            return;
        }
        // The bitmap is applied on the handler thread; _pictureUrl changes only if a view holder
        // and picture view exist at that moment, so a load that finds no view leaves it unchanged
        // and a later delivery of the same URL is applied again.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getViewHolder() != null && getViewHolder().getItemPicture() != null) {
                    Ln.d("fc_test", "onRemoteBitmapLoaded -- 2");
                    getViewHolder().getItemPicture().setImageBitmap(bitmap);
                    _pictureUrl = url;
                }
            }
        });
    }


    @Override
    public void setDecorator(IDecorator decorator, boolean force) {
        // instanceof is false for null, so a null decorator is rejected with the same exception.
        boolean valid = decorator instanceof SCBoardListItemBaseDecorator;
        if (!valid) {
            throw new IllegalArgumentException("Decorator must be of type: " + SCBoardListItemBaseDecorator.class.getName());
        }
        super.setDecorator(decorator, force);
    }

    @Override
    public IBoardListItemBaseDecorator getDecorator() {
        // The cast relies on the type check in setDecorator.
        return (IBoardListItemBaseDecorator)super.getDecorator();
    }


	@Override
	public void onViewDetachedFromWindow(View view) {
        Ln.d("fc_tmp", "SCBoardListItemBaseController.onDetachedFromWindow() - this: %s",this);
		// Unregisters the status observer before teardown so status updates stop reaching a
		// controller whose view is gone; the listener is also removed, so this runs once per
		// attach.
		SCMessageStatusHandler.instance().deleteObserver(_statusObserver);		
		view.removeOnAttachStateChangeListener(this);	
		
		onDestroy();
	}
	
	
    @Override
    public void onCreate(Context context, SCActivityResultDispatcher results) {
        super.onCreate(context, results);
    }

    @Override
	public synchronized void onDestroy(){
		clearBitmapLoadUrl();
        Ln.d("fc_tmp", "SCBoardListItemBaseController.onDestroy() - this: %s, stack: %s", this, Arrays.toString(Thread.currentThread().getStackTrace()));
        super.onDestroy();
	}

	@Override
	public int getMessageStatus() {
		// Returns 0 when no data is bound.
		if(getData() == null){
			return 0;
		}

		// A status held in EventCache for this event id takes precedence over the status stored in
		// the data object.
		Integer status = EventCache.getInstance().getStatus(getData().getId());
		if(status != null) {
			return status;
		}

		return getData().getStatus();
	}

	@Override
    public void onMainViewLongClick(View view) {
        Ln.d("fc_tmp", "SCBoardListItemBaseController.onMainViewLongClick()");
        EventBus.getDefault().post(new SCBoardItemLongClickedEvent(this.getData()));
    }

    protected boolean isRecallable() {
        // Recall needs three things: the sc_enable_message_recall resource equal to "true" in any
        // case (so "TRUE" works), an event that is neither incoming nor a call, and a friend id
        // for which StringUtil2.isPlusPrefixedNumber is false.
        boolean enabled = "true".equalsIgnoreCase(C2CallSdk.context().getString(R.string.sc_enable_message_recall));

        // recalling is only allowed for outgoing messages
        boolean isOutgoingMessage = !getData().getManager().getEventType().isIncoming() && !getData().getManager().getEventType().isCall();

        boolean isFriendUser = !StringUtil2.isPlusPrefixedNumber(getData().getManager().getFriendId());


        Ln.d("fc_tmp", "SCBoardListItemBaseController.isRecallable() - recallEnabled: %b, isOutgoingMessage: %b, isFriendUser: %b", enabled, isOutgoingMessage, isFriendUser);
        return enabled && isOutgoingMessage && isFriendUser;
    }

    @Override
    public void onRecallMessage() {

        if (!isRecallable()) {
            Ln.w("fc_tmp", "* * * Warning:  SCBoardListItemBaseController.onRecallMessage() - recalling is only allowed for outgoing messages");
            return;
        }

        // The service call and database delete run in the background; the Boolean result is not
        // consumed by any callback shown here.
        final SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext(), 0L){
            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                        // The id is read before the service call, and the local row is deleted
                        // only when the recall returns 0.
                        String tag = getData().getId();
                        int result = C2CallServiceMediator.getInstance().recallMessage(getData().getId(), getData().getManager().getFriendId());
                        Ln.d("fc_tmp", "SCBoardListItemBaseController.onRecallMessage() - result: %d", result);
                        if (result == 0) {
                            SCBoardEventData.Companion.dao().deleteById(tag);
                        }
                        return result == 0;
                } catch (Exception ex) {
                    // Any exception is printed and reported as false, leaving the local row in
                    // place.
                    ex.printStackTrace();
                }
                return false;
            }
        };
        task.execute();

    }

    @Override
    public void onCopyMessage() {
        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the display text as plain text with the label "Message".
        ClipData clip = ClipData.newPlainText("Message", getData().getManager().getDisplayText());
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onForwardMessage() {
        Ln.d("fc_tmp", "SCBoardListItemTextController.onForwardMessage()");
        // Opens friend selection in forward mode and passes the text from getForwardText as the
        // selection tag.
        Intent intent = new Intent(getContext(), SCSelectFriendsFragmentActivity.class);
        intent.putExtra("com.belmevia.sdk.sel_key_friends", "sc_select_forward");
        intent.putExtra("com.belmevia.sdk.sel_tag", getForwardText());
        getContext().startActivity(intent);
    }

    @Override
    public void onDeleteMessage() {

        // For a recallable message with doRecallOnDelete true (the default), delete becomes a
        // recall, so the local row is removed only if the recall succeeds.
        if (isRecallable() && doRecallOnDelete()) {
            onRecallMessage();
        } else {
            final SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext(), 0L){

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Calls and messages go to separate delete methods; a return of 0 counts
                        // as success.
                        List<String> ids = Arrays.asList(getData().getId());
                        if(getData().getManager().getEventType().isCall()){
                            return BoardDeleteHandler.instance().deleteCalls(ids) == 0;
                        }

                        return BoardDeleteHandler.instance().deleteMessages(ids) == 0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            };
            task.execute();
        }
    }

    /**
     * Subclasses can return false so delete always removes locally without recalling.
     */
    public boolean doRecallOnDelete() {
        return true;
    }

    @Override
	public void onMainViewClick(View view) {
        Ln.d("fc_tmp", "SCBoardListItemBaseController.onMainViewClick()");

        // Nothing happens when no friend is attached to the data.
        if (getData().getFriend() == null) {
            return;
        }

        String id = getData().getFriend().getId();
        // The result of createContact is only checked for null and logged; no further action
        // follows either way.
        if (ContactExtra.createContact(getContext(), id) == null) {
        	Ln.d("fc_tmp", "SCBoardListItemBaseController.onMenuNewMsgSelected() - no contact selected");
            return;
        }
    }

	@Override
	protected void onBindViewHolder(V viewHolder) {
        Ln.d("fc_tmp", "SCBoardListItemBaseController.onBindViewHolder()");
        // The base binding runs first, then the main view is bound.
        super.onBindViewHolder(viewHolder);
        onBindMainView(viewHolder);
	}

    protected void onDecorateStatusIcon() {

        // The decorator is checked both before posting and inside the runnable, since it may be
        // gone by the time the handler runs.
        if (getDecorator() == null) {
            return;
        }

        getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (getDecorator() != null) {
                    getDecorator().onDecorateStatusIcon(SCBoardListItemBaseController.this);
                }
            }
        });

    }

	/**
	 * Receives status updates from SCMessageStatusHandler and applies those whose master id
	 * matches this item's.
	 */
	private class StatusObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {

            // Null data, wrong payload type, missing item id or missing status id are each logged
            // and ignored.
            if (data == null) {
                Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - data is null!");
                return;
            }

            if (!(data instanceof SCMessageStatusHandler.Status)) {
                Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - data has wrong type: %s", data.getClass().getName());
                return;
            }

			SCMessageStatusHandler.Status status = (SCMessageStatusHandler.Status)data;

            if (getData() == null || getData().getId() == null) {
                Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - invalid data!");
                return;
            }

            if (status.id == null) {
                Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - invalid status!");
                return;
            }
			// Ids are compared after SCBoardEventManager.getMasterId, so a status for a different
			// id that maps to the same master id also updates this row.
			String statusMasterId = SCBoardEventManager.Companion.getMasterId(status.id);
			String itemMasterId = SCBoardEventManager.Companion.getMasterId(getData().getId());
            Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - %s / %s / %s",getData().getDescription(), itemMasterId, statusMasterId);
			if (statusMasterId.equals(itemMasterId)) {
 				Ln.d("fc_tmp", "SCBoardListItemBaseController.StatusObserver - Updating status: %s/%d, timestamp: %d", status.id, status.status, getData().getTimestamp());
				// The new status is written into the data first, then the icon is redrawn on the
				// handler thread.
				getData().getManager().updateStatus(status.status, false);
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						if (getDecorator() != null) {
							getDecorator().onDecorateStatusIcon(SCBoardListItemBaseController.this);
						}
					}
				});

			}
		}
	}

	@Override
	public void onPictureViewClick(View view) {
		Ln.d("fc_tmp", "SCBoardListItemBaseController.onUserPictureClick()");

        // The click event is posted before the activity check, so listeners get it even when no
        // activity is available.
        EventBus.getDefault().post(new SCBoardUserPictureClickedEvent(this.getData()));

        Boolean isIncomingMessage = getData().getManager().getEventType().isIncoming();
        Activity activity = getContextActivity();
        if (activity == null) {
            return;
        }
        // Incoming rows open the sender's contact detail; outgoing rows open the user's own
        // profile.
        if (isIncomingMessage) {
            C2CallSdk.startControl().openContactDetail(activity, null, R.layout.sc_contact_detail, getData().getFriend(), StartType.Activity);
        } else {
            C2CallSdk.startControl().openProfile(activity, null, 0, StartType.Activity);
        }

	}

    @Override
    public void onProfileBitmapLoaded() {
        onProfilePictureLoaded();
    }

    private void onShowGroupDetailDetail(View view) {
        final Activity activity = getContextActivity();
        if (activity != null) {
            // Opens group detail for the friend id with StartType.Auto, only when an activity is
            // available.
            C2CallSdk.startControl().openGroupDetail(activity, getView(), R.layout.sc_group_detail, getData().getFriend().getId(), StartType.Auto);
        }
    }

    private void onShowContactDetail(View view) {

        final Activity activity = getContextActivity();
        if (activity != null) {
            ContactExtra.openContactDetail(activity, R.layout.sc_contact_detail, getData().getFriend(), getView());
        }
    }



    @Override
    public void onShareMessage() {

    }

    @Override
    public void onRetrySendMessage(boolean encrypt) {
        // Each call starts a new thread; repeated calls resend concurrently with no guard.
        Thread t = new Thread() {
            @Override
            public void run() {
                getData().getManager().retrySendMessage(encrypt);
            }
        };

        t.start();
    }

    @Override
    public void setData(SCBoardEventData data, boolean bind) {

        // Passing the same object again is a no-op, so observer registration and read reports are
        // not repeated for the same data.
        if (data == getData()) {
            return;
        }

        super.setData(data, bind);
        // A null data is still passed to super, then the rest is skipped.
        if (data == null) {
            return;
        }
        onUpdateNewMessageCache(data);
        try {
            Ln.d("fc_tmp", "SCBoardListItemBaseController.setData() - %s / %s", data.getDescription(), data.getId());
            // Incoming messages need no status tracking, so the observer is removed; for other
            // events it is added, and Observable.addObserver ignores an observer that is already
            // registered.
            if (data.getManager().getEventType() == SCBoardEventType.MessageIn) {
                SCMessageStatusHandler.instance().deleteObserver(_statusObserver);
            } else {
                SCMessageStatusHandler.instance().addObserver(_statusObserver);
            }

            onHandleReadReport();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onUpdateNewMessageCache(SCBoardEventData data){
        // Only status values 0, -1, 1 and 2 are recorded; for example status 3 never reaches the
        // store.
        if(data.getStatus() == 0 ||
           data.getStatus() == -1 ||
           data.getStatus() == 1 ||
           data.getStatus() == 2){

            if(data.getFriend() == null){
                Ln.d("fc_tmp", "SCBoardListItemBaseController.onUpdateNewMessageCache() - FriendData is null for event: %s", data.getId());
                return;
            }
            // Adds the event id under the data's user id.
            KeyedSetStore.getInstance().add(data.getUserid(), data.getId());
        }
    }

    @Override
    public void onHandleReadReport() {
        Ln.d("fc_tmp", "SCBoardListItemBaseController.onHandleReadReport()");
        // A fresh ReadReportHandler is created for each call.
        ReadReportHandler.newInstance().onHandleReadReport(getData(), true);
    }

    @Override
    public void onPostSetData(SCBoardEventData data){
        updateFriend();
    }

    protected void updateFriend() {
        // Only looks up a friend when none is set; an empty user id stops the lookup, and a failed
        // query is printed and leaves the friend unset.
        if (getData().getFriend() == null) {
            try {
                String id = getData().getUserid();
                if (StringUtil2.isEmpty(id)) {
                    return;
                }
                SCFriendData friend = SCFriendData.dao().queryForId(id);
                // queryForId's result is stored as returned, even if it found nothing.
                getData().setFriend(friend);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
