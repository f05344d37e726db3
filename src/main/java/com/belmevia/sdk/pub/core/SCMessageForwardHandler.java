package com.belmevia.sdk.pub.core;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.Str;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCSelectionEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

/**
 * Class is used as a handler class for any tagged user selections to be used
 * for asynchronous send operations.
 */
public class SCMessageForwardHandler {
	/** Key for selection values used in context of a forwarding message tag */
	public static final String KEY_SELECT_FORWARD = "sc_select_forward";

	/** Singleton instance reference */
	private static SCMessageForwardHandler __instance = new SCMessageForwardHandler();
	
	/**
	 * Singleton instance getter
	 * @return singleton instance
	 */
	public static SCMessageForwardHandler instance() {
		return __instance;
	}

	/**
	 * private constructor. Singleton. 
	 */
	private SCMessageForwardHandler() {
		
	}
	
	/**
	 * Callback for user selection, that handles send operation to be redirected to
	 * the users selected to receive a message.
	 * @param evt selection event
	 */
	@SCEventCallback(threadMode = SCThreadMode.Async)
	private void onEvent(SCSelectionEvent evt) {
		Ln.d("fc_tmp", "SCMessageForwardHandler.onEvent() - evt: %s", evt);
		// Selections made under other keys are ignored. The handler runs asynchronously, so
		// sending happens off the main thread.
		if(!KEY_SELECT_FORWARD.equals(evt.getSelKey()))
			return;
		
		final String tag = evt.getTag();
		final String[] sel = evt.getSelection();
		
		if(Str.isEmpty(tag)) {
			Ln.w("fc_tmp", "* * * Warning: SCMessageForwardHandler.onEvent() - empty tag!");
		}
		else if(sel == null || sel.length == 0) {
			Ln.w("fc_tmp", "* * * Warning: SCMessageForwardHandler.onEvent() - empty selection!");
		}
		else {
			// One sendMessage per selected user ID, with the tag as message. Duplicate IDs are
			// sent twice.
			for(String userId : sel) {
				Ln.d("fc_tmp", "SCMessageForwardHandler.onEvent() - sending message to: %s (%s)", userId, tag);
				SCCoreFacade.instance().sendMessage(userId, tag);
			}
			
			// Toasts must be shown on the main thread, hence the post to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				public void run() {
					// single receiver: show its display name, otherwise the number of receivers
					String displayName = sel.length == 1
							? C2CallSdk.contactResolver().getDisplayNameByUserid(sel[0], false)
							: "" + sel.length;
					
					final Resources res = C2CallSdk.context().getResources();
					// sel.length selects the plural form. The argument is a display name for one
					// receiver, otherwise the count, for example "3".
					final String msg = res.getQuantityString(R.plurals.sc_message_forwarded, sel.length, displayName);
					Toast.makeText(C2CallSdk.context(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
			
	}

	/**
	 * registers event handler for event
	 */
	public void subscribe() {
		
		// onEvent is delivered only between subscribe and unsubscribe.
		SCCoreFacade.instance().subscribe(this);
	}

	/**
	 * unregisters event handler from receiving event anymore.
	 */
	public void unsubscribe() {
		SCCoreFacade.instance().unsubscribe(this);
	}
}
