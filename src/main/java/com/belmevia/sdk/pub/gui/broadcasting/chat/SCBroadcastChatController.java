/*
 * Drives the broadcast chat panel. It lays out a reverse-ordered message list, sends typed text
 * through the core facade on a worker thread, and adds one item per incoming or outgoing board
 * event delivered on the main thread. Each item goes in at position 0 and is scheduled for removal
 * after MAX_ITEM_AGE ms; event ids are remembered so repeats are dropped. onCreate starts a timer
 * and subscribes to the event bus. onBindViewHolder wires the send button and builds the list
 * adapter. onDestroy cancels the timer, destroys every remaining item and unsubscribes.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingBoardEvent;
import com.belmevia.sdk.pub.eventbus.events.SCOutgoingBoardEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.broadcasting.chat.items.anim.SCBroadcastChatItemAnimator;
import com.belmevia.sdk.pub.gui.broadcasting.chat.items.core.SCBroadcastChatItemBase;
import com.belmevia.sdk.pub.gui.broadcasting.chat.items.incoming.SCBroadcastChatItemIn;
import com.belmevia.sdk.pub.gui.broadcasting.chat.items.outgoing.SCBroadcastChatItemOut;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseFlexAdapter;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.KeyboardUtil;
import com.belmevia.sdk.pub.util.Validate;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class SCBroadcastChatController extends SCBaseController<IBroadcastChatViewHolder> implements IBroadcastChatController {

	private Timer								_clearItemTask;
	/**
	 * Both the first delay and the repeat period of the timer, in milliseconds.
	 */
	private static long							CLEAN_ITEM_PERIOD	= 5000;

	/**
	 * Lifetime of a chat item in milliseconds. It is used for the delayed removal of each new item
	 * and as the age limit in onCleanOldItems.
	 */
	private static long							MAX_ITEM_AGE		= 15000;

	/**
	 * Created in onBindList, so it stays null until the view holder is bound. onNewBoardEvent and
	 * onDestroy rely on it.
	 */
	private FlexibleAdapter<SCBroadcastChatItemBase>	_adapter;

	private String								_userid;
	
	/**
	 * Read only in onBindViewHolder, so a change takes effect on the next binding.
	 */
	private boolean showTextInput = true;
	
	/**
	 * Ids are added and never removed here, so the set grows for the controller's whole lifetime.
	 */
	protected HashSet<String> seenEvents = new HashSet<>();
	
	public SCBroadcastChatController(View v, SCViewDescription vd, String userid) {
		super(v, vd);
		
		
		// The id becomes the recipient of every message sent from this controller.
		Validate.notNull(userid, "userid must not be null!");
		_userid = userid;
	}

	@Override
	public void onButtonSendClicked(View v) {
		final String txt = getMessageText();
		Ln.d("fc_tmp", "SCBroadcastChatController.onButtonSendClicked() - txt: %s, user: %s",txt, _userid);
		
		// When there is no view holder, getMessageText returns null. An empty text leaves the
		// field unchanged and sends nothing.
		if(StringUtil2.isEmpty(txt)){
			Ln.w("fc_tmp", "* * * Warning: SCBroadcastChatController.onButtonSendClicked() - message is empty -> nothing to send");
			return;
		}
		
		// The send runs off the click thread. No list item is added here; items appear only
		// through board events.
		new Thread(){
			
			
			@Override
			public void run() {
				SCCoreFacade.instance().sendMessage(_userid, txt);
			
			}
		}.start();
				
		// The field is cleared and the keyboard hidden right away, whatever the outcome of the
		// send.
		getViewHolder().getItemEditMessage().setText("");
		KeyboardUtil.clearFocusAndHideKeyboard(getViewHolder().getItemEditMessage());
	}

	private String getMessageText() {
		final IBroadcastChatViewHolder vh = getViewHolder();
		if(vh == null){
			Ln.w("fc_tmp", "* * * Warning: SCBroadcastChatController.getMessageText() - ViewHolder is null!");
			return null;
		}
		
		final EditText et = vh.getItemEditMessage();		
		return SCBaseController.getText(et);
	}
	
	private void onBindList(){

		final RecyclerView list = getViewHolder().getItemList();		
		_adapter = new SCBaseFlexAdapter<SCBroadcastChatItemBase>(new LinkedList<SCBroadcastChatItemBase>(), this);
		_adapter.setAnimationOnForwardScrolling(true);
		_adapter.setAnimationOnReverseScrolling(true);		
		
		// Reverse layout draws position 0 at the bottom, so the newest item, inserted at 0, sits
		// lowest.
		list.setLayoutManager(onCreateLayoutManager());
		list.setAdapter(_adapter);
		list.setHasFixedSize(false);
		
		SCBroadcastChatItemAnimator itemAnim = new SCBroadcastChatItemAnimator(){
			
		};				
		list.setItemAnimator(itemAnim);
		
		_adapter.setSwipeEnabled(true);		
	}

	/**
	 * Walks from the last index down to 0, so removing an item never shifts the indexes still to
	 * visit. For example, with items aged 20 s and 3 s at indexes 1 and 0, only index 1 is
	 * removed.
	 */
	private void onCleanOldItems(){
		Ln.d("fc_tmp", "SCBroadcastChatController.onCleanOldItems()");
		long now = System.currentTimeMillis();
		
		int index = _adapter.getItemCount()-1;
		while(index >= 0){
			final SCBroadcastChatItemBase item = _adapter.getItem(index);
			long age = now - item.getTimestamp();
			
			if(age > MAX_ITEM_AGE){
				Ln.d("fc_tmp", "SCBroadcastChatController.onCleanOldItems() - removing: %s", item.getData());
				_adapter.removeItem(index);
			}
			index--;
		}
	}

	private RecyclerView.LayoutManager onCreateLayoutManager() {
		final SmoothScrollLinearLayoutManager lm = new SmoothScrollLinearLayoutManager(getContext());
		lm.setReverseLayout(true);
		return lm;
	}
	
	
	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	private void onEvent(final SCIncomingBoardEvent evt){
		Ln.d("fc_tmp", "SCBroadcastChatController.onEvent() - evt: %s", evt);
		onNewBoardEvent(evt.getMessage());
	}
	
	
	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	private void onEvent(final SCOutgoingBoardEvent evt){
		Ln.d("fc_tmp", "SCBroadcastChatController.onEvent() - evt: %s", evt);
		onNewBoardEvent(evt.getMessage());
	}
	
	public String getUserId() {
		return _userid;
	}

	public boolean isShowTextInput() {
		return showTextInput;
	}



	@Override
	public void onCreate(Context ctx, SCActivityResultDispatcher dispatcher) {
		super.onCreate(ctx, dispatcher);

		_clearItemTask = new Timer();
		// Each tick runs on the timer's own thread and is handed on through getHandler().
		_clearItemTask.schedule(new TimerTask() {
			
			@Override
			public void run() {
				getHandler().post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
		}, CLEAN_ITEM_PERIOD, CLEAN_ITEM_PERIOD);
		
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	synchronized public void onDestroy() {
		if (_clearItemTask != null) {
			_clearItemTask.cancel();
			_clearItemTask = null;
		}

		for (int i = 0; i < _adapter.getItemCount(); i++) {
			final SCBroadcastChatItemBase item = _adapter.getItem(i);
			item.onDestroy();
		}
		
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	protected void onNewBoardEvent(SCBoardEventData data) {

		//
		// Skip events that were already processed
		//
		if(data.getId()!=null && seenEvents.contains(data.getId())){
			return;
		}
		seenEvents.add(data.getId());
		
		final SCBroadcastChatItemBase item;		
		
		// The event type's direction picks the item class and its layout; the current time becomes
		// the item's timestamp.
		if(data.getManager().getEventType().isIncoming()){
			item = new SCBroadcastChatItemIn(System.currentTimeMillis(), data, R.layout.sc_broadcast_chat_item_in);	
		}
		else {
			item = new SCBroadcastChatItemOut(System.currentTimeMillis(), data, R.layout.sc_broadcast_chat_item_out);	
			
		}
		
		int iBottom = 0;
		boolean bScroll = false;
		
		if(getViewHolder() != null){
			final RecyclerView list = getViewHolder().getItemList();
			LinearLayoutManager lm = (LinearLayoutManager)list.getLayoutManager();		
			// With reverse layout this is the lowest fully visible position. It is 0 when the
			// newest item shows in full, and RecyclerView.NO_POSITION (-1) when no item is fully
			// visible.
			iBottom = lm.findFirstCompletelyVisibleItemPosition();
			
			bScroll = (iBottom == 0);
			Ln.d("fc_tmp", "SCBroadcastChatController.onNewBoardEvent() - bottom: %d, itemCount-1: %d", iBottom, _adapter.getItemCount()-1);
		}
		
		// The item goes to the bottom and is queued for removal after MAX_ITEM_AGE (15000 ms).
		_adapter.addItem(0, item);
		_adapter.removeItemWithDelay(item, MAX_ITEM_AGE, true);		

		if (getViewHolder() != null) {
			// Auto-scroll happens only if the reader was at the newest item. If they had scrolled
			// up so that iBottom was 3, the list stays where it is.
			if(_adapter.getItemCount() >  1 && bScroll) {
				RecyclerView rcv = getViewHolder().getItemList();
				rcv.scrollToPosition(0);
			}
		}
	}
	
	

	public void setShowTextInput(boolean showTextInput) {
		this.showTextInput = showTextInput;
	}

	@Override
	protected void onBindViewHolder(IBroadcastChatViewHolder vh) {
		// A layout without an edit container is tolerated; otherwise showTextInput picks VISIBLE
		// or GONE.
		if(vh.getItemEditContainer() != null){
			if(this.showTextInput){
				vh.getItemEditContainer().setVisibility(View.VISIBLE);				
			}
			else {
				vh.getItemEditContainer().setVisibility(View.GONE);
			}
		}

		SCBaseController.bindClickListener(vh.getItemButtonSend(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonSendClicked(v);
			}
		});

		onBindList();
	}

	@Override
	protected IBroadcastChatViewHolder onCreateViewHolder(View v, SCViewDescription vd) {
		return new SCBroadcastChatViewHolder(v, vd);
	}
}
