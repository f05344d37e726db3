/*
 * Drives one friend or group row in a list. The controller subscribes to the core event bus in
 * onCreate and unsubscribes in onDestroy, and detaching the row view also calls onDestroy, so the
 * subscription ends when the row leaves the window. Presence events redecorate the row on the main
 * thread. Taps on the row, the picture or the details button refresh the entry's manager and open
 * a group or contact detail activity depending on whether the entry is a group or broadcast. A
 * long press shows a context dialog built by the SDK dialog factory.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.ShareUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCPresenceEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCOpenBoardEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenContactDetailEvent;
import com.belmevia.sdk.pub.gui.core.events.SCOpenGroupDetailEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class SCFriendListItemController extends SCBasePictureListItemController<SCFriendData, IFriendListItemViewHolder> 
										implements IFriendListItemController {

	public SCFriendListItemController(View view, SCViewDescription vd, SCFriendData item) {
		super(view, vd, item);
	}

	@Override
	public void onCreate(Context context, SCActivityResultDispatcher arh) {
		super.onCreate(context, arh);

		// Registers this instance for annotated callbacks such as onEvent below; it must be paired
		// with the unsubscribe in onDestroy.
		SCCoreFacade.instance().subscribe(this);
	}
	
	@Override
	public void onDestroy() {
		// Unsubscribes before the base teardown, so presence events are no longer routed to this
		// controller once it is being destroyed.
		SCCoreFacade.instance().unsubscribe(this);

		super.onDestroy();
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// The listener is removed first, so this controller gets no further attach or detach
		// callbacks from the view.
		v.removeOnAttachStateChangeListener(this);

		onDestroy();
	}
	
	/**
	 * Nothing happens on attach; the subscription is made in onCreate instead.
	 */
	@Override
	public void onViewAttachedToWindow(View v) {
		
	}

	@Override
	protected void onBindViewHolder(IFriendListItemViewHolder holder) {
		// Base binding runs first, then the details button gets its click listener.
		super.onBindViewHolder(holder);
		
		onBindButtonDetails(holder);
	}
	
	@Override
	public boolean openDetail() {
		// The manager is refreshed before the group check so the branch uses current data; the
		// method reports true in both branches.
		getData().getManager().refresh();
		if(getData().getManager().isGroupOrBroadcast()) {
			onShowGroupDetail(getView());
		}
		else {
			onShowContactDetail(getView());
		}		
		return true;
	}
	
	/**
	 * The list mode is fixed: setModus is ignored and getModus always reports Normal.
	 */
	@Override
	public void setModus(SCListModus mode) {
		
	}
	
	@Override
	public SCListModus getModus() {
		return SCListModus.Normal;
	}
	
	@Override
	public boolean toggleFavorites() {
		// Entries without an id can't be toggled and report false.
		if(getData().getId() == null)
			return false;
		
		boolean favorite = false;
		
		try {
			// The row is redecorated only after toggleFavorite returns. The result is that
			// method's boolean, or false on any exception, so a failure looks the same as a false
			// result.
			favorite = getData().getManager().toggleFavorite();
			onDecorate();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
						
		return favorite;
	}

	@Override
    protected IFriendListItemViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
        return new SCFriendListItemViewHolder(view, vd);
    }

    /**
     * A null dialog is allowed here; onShowContextDialog then shows nothing.
     */
    protected SCChoiceDialog onCreateContextDialog() {
        return C2CallSdk.dialogFactory().createFriendListItemDialog(this);
    }

    @Override
	public boolean shareCallmeLink() {

		try {
			// Sharing goes ahead only when the profile handler accepts this entry as a call-me
			// link, a link object exists and its text is non-empty. Every other case, including
			// any exception, returns false.
			final boolean callme = SCProfileHandler.instance().isCallmeLink(getData());
			if (!callme) {
				return false;
			}

			SCCallMeLink link = SCProfileHandler.instance().getCallMeLink();
			if (link == null) {
				return false;
			}

			String text = link.getLink();
			if (!StringUtil2.isEmpty(text)) {
				ShareUtils.shareText(getContext(), text);
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends an open-board request to the listener; without a listener the call does nothing.
	 */
	public void showBoard(String userId) {
		if(getRequestListener() != null) {
			getRequestListener().onControllerEvent(new SCOpenBoardEvent(userId));
		}
	}
	
	@Override
	public void onButtonDetailsClick(View view) {
		
		// Same branching as openDetail. The clicked view is passed on, but both detail methods
		// open from getView().
		getData().getManager().refresh();
		if(getData().getManager().isGroupOrBroadcast()) {
			onShowGroupDetail(view);
		}
		else {
			onShowContactDetail(view);
		}
	}
	
	protected void onShowGroupDetail(View v) {
		// When no activity is available, nothing opens.
		Activity context = getContextActivity();
		if(context == null)
			return;

		// Groups are opened by id, whereas contacts below receive the whole data object; both
		// start as an activity.
		C2CallSdk.startControl().openGroupDetail(context, getView(), R.layout.sc_group_detail, this.getData().getId(), StartType.Activity);

	}
	
	protected void onShowContactDetail(View v) {
		Activity context = getContextActivity();
		if(context == null)
			return;

		Ln.d("fc_tmp", "SCFriendListItemController.onShowContactDetail() - context: ", getContext());
		C2CallSdk.startControl().openContactDetail(context, getView(), R.layout.sc_contact_detail, this.getData(), StartType.Activity);

	}

	private void onBindButtonDetails(final IFriendListItemViewHolder holder) {
		SCBaseController.bindClickListener(holder.getItemButtonDetails()

				, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onButtonDetailsClick(view);
					}
				});
	}
    	
	/**
	 * The dialog comes from the overridable factory method above, so subclasses can change or
	 * suppress it.
	 */
	protected void onShowContextDialog() {
		SCChoiceDialog dialog = onCreateContextDialog();
		if(dialog != null) {
			dialog.show();
		}		
	}
	
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
    protected void onEvent(SCPresenceEvent evt) {
		Ln.d("fc_tmp", "SCFriendListItemController.onEvent() - evt: %s", evt);
		onDecorate();
    }

	@Override
    public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier() {
        // No update verifier is supplied for this row's remote picture.
        return null;
    }

	@Override
	public void onMainViewClick(View view) {
		Ln.d("fc_tmp", "SCFriendListItemController.onMainViewClick()");
		// A plain tap and a picture tap both go through openDetail; only a long press shows the
		// context dialog.
		openDetail();
	}
	
	@Override
	public void onMainViewLongClick(View view) {
		Ln.d("fc_tmp", "SCFriendListItemController.onMainViewLongClick()");
		onShowContextDialog();
	}

	@Override
	public void onPictureViewClick(View view) {
		Ln.d("fc_tmp", "SCFriendListItemController.onPictureviewClick()");
		openDetail();
	}
	
	@Override
	public boolean isSelectable() {
		return false;
	}

	private void onFireOpenContactDetailEvent() {
		if(getRequestListener() == null)
			return;

		getRequestListener().onControllerEvent(
				new SCOpenContactDetailEvent(getData().getId(), getData().getUserType()));
	}

	/**
	 * The group is built in the background from this entry's id, and the event is sent from
	 * onSuccess. Nothing starts when no request listener is set at call time.
	 */
	protected void onFireGroupDetailEvent() {
		if(getRequestListener() == null)
			return;
		new SimpleAsyncTask<SCFriendGroup>(getContext()) {

			@Override
			protected SCFriendGroup doInBackground(Void... params) {
				return ContactExtra.createFriendCallerGroup(SCFriendListItemController.this.getData().getId(), false);
			}

			@Override
			protected void onSuccess(SCFriendGroup result) {
				getRequestListener().onControllerEvent(new SCOpenGroupDetailEvent(result));
			}

		}.execute();

	}
}
