/*
 * Builds the long-press menu for one message on a board, choosing items from the message's data.
 * Copy, forward and share appear only for entries that are not calls, and delete appears for every
 * entry. Retry appears for status -1, -2 or any status SCMessageStatusHandler counts as an error.
 * Recall appears only when a resource flag enables it for an outgoing message that has a friend
 * id. Most runnables just forward to the item controller; retry first reads the secure-message
 * setting from a sticky event, resends, and then deletes the entry.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCMessageStatusHandler;
import com.belmevia.sdk.pub.eventbus.events.SCEnableSecureMessageEvent;
import com.belmevia.sdk.pub.eventbus.events.SCSingleValueEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;

public class DialogBuilderBoardItem {
	public static class CopyRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>> {
		
		public CopyRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().onCopyMessage();
		}
	}
	
	public static class ShareRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>> {
		
		public ShareRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().onShareMessage();
		}
	}
	
	
	public static class ForwardRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>> {
		
		public ForwardRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().onForwardMessage();
		}
	}
	
	public static class DeleteRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>> {
		
		public DeleteRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().onDeleteMessage();
		}
	}
	
	public static class RetryRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>> {
		
		public RetryRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			SCEnableSecureMessageEvent event = SCCoreFacade.instance().getStickyEvent(SCEnableSecureMessageEvent.class);
			Ln.d("fc_tmp", "RetryRunnable.run() - stickyEvent: %s", event);
			// The sticky event's value decides whether the resend is secure; with no sticky event
			// posted the resend uses false.
			boolean secure = event != null ? (Boolean)((SCSingleValueEvent)event).getValue() : false;
			getController().onRetrySendMessage(secure);
			// Delete runs after the resend, so onRetrySendMessage still sees the item before it is
			// removed.
			getController().onDeleteMessage();
		}
	}
	
	public static class RecallRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>> {
		
		public RecallRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().onRecallMessage();
		}
	}
	
	public static SCChoiceDialog build(IBoardListItemBaseController<?> controller) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		// A call entry gets no copy, forward or share items. Missing data or a null event type
		// both count as not a call, so such an entry still gets those three items.
		final boolean isCall = controller.getData() != null && controller.getData().getManager().getEventType() != null ? controller.getData().getManager().getEventType().isCall() : false;
		if(!isCall) {
			builder
				.addItem(R.string.sc_dlg_ctx_message_copy_title, 0, 0, new CopyRunnable(controller))
				.addItem(R.string.sc_dlg_ctx_message_forward_title, 0, 0, new ForwardRunnable(controller))
				.addItem(R.string.sc_dlg_ctx_message_share_title, 0, 0, new ShareRunnable(controller));
		}
		
		// Delete is added for every entry, call or not.
		builder
			.addItem(R.string.sc_dlg_ctx_message_delete_title, 0, 0, new DeleteRunnable(controller));
		
		final boolean hasData = controller.getData() != null;
		// Without data the status stays 0, and hasData blocks the retry item anyway.
		final int status = hasData ? controller.getData().getStatus() : 0;
		// For example, status -2 adds Retry even when isError(-2) returns false.
		if(hasData && (status == -1 || status == -2 || SCMessageStatusHandler.isError(status))) {
			builder
				.addItem(R.string.sc_dlg_ctx_message_retry_title, 0, 0, new RetryRunnable(controller));
		}
		
		// Recall is switched on by a string resource: the text "true" in any letter case enables
		// it, and any other text disables it.
		final boolean recallEnabled = "true".equalsIgnoreCase(C2CallSdk.context().getString(R.string.sc_enable_message_recall));
		// Outgoing here means a known event type that is neither incoming nor a call; a null event
		// type rules recall out.
		final boolean isOutgoingMessage = hasData && controller.getData().getManager().getEventType() != null && !controller.getData().getManager().getEventType().isIncoming() && !controller.getData().getManager().getEventType().isCall();
		final boolean hasFriendId = hasData && !StringUtil2.isEmpty(controller.getData().getManager().getFriendId());
		if(recallEnabled && isOutgoingMessage && hasFriendId) {
			builder
				.addItem(R.string.sc_dlg_ctx_message_recall_title, 0, 0, new RecallRunnable(controller));
		}
		
		return builder.build();
	}

}
