/*
 * Builds the context menu for one entry in the contact list. build adds a details item, a share
 * item only while the Facebook session is valid, and then favourite and delete items, each with a
 * title, a summary and an icon. The runnables forward to the friend list item controller. The
 * delete item switches the list into delete mode through an event rather than removing this
 * contact directly.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.events.SCListModusChangedEvent;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;

public class DialogBuilderContactListItem {

	public static class ViewDetailRunnable extends BaseItemRunnable<IFriendListItemController> {
		public ViewDetailRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().openDetail();
		}
	}
	
	public static class ShareRunnable extends BaseItemRunnable<IFriendListItemController> {
		public ShareRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().shareCallmeLink();
		}
	}
	
	public static class FilterRunnable extends BaseItemRunnable<IFriendListItemController> {
		public FilterRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			throw new UnsupportedOperationException("not implemented yet");
		}
	}
	
	public static class ToggleFavoriteRunnable extends BaseItemRunnable<IFriendListItemController> {
		public ToggleFavoriteRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().toggleFavorites();
		}
	}
	
	
	
	/**
	 * Posts SCListModusChangedEvent with SCListModus.Delete through the controller, so this choice
	 * changes the list mode instead of deleting a single contact.
	 */
	public static class DeleteModusRunnable extends BaseItemRunnable<IFriendListItemController> {
		public DeleteModusRunnable(IFriendListItemController controller) {
			super(controller);
		}

		@Override
		public void run() {
			getController().fireEvent(new SCListModusChangedEvent(SCListModus.Delete));
		}
	}
	/**
	 * Item order follows the addItem calls: details, share if present, favourite, delete.
	 */
	public static SCChoiceDialog build(IFriendListItemController controller) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		
		
		builder
			.addItem(R.string.sc_dlg_ctx_contact_details_title, 
					R.string.sc_dlg_ctx_contact_details_summary, 
					R.drawable.ic_sc_profile_grey, 
					new ViewDetailRunnable(controller))
			;
		
		// The share item depends on the FacebookManager state at the moment build runs; a session
		// that becomes valid later does not add it to a dialog already built.
		if(FacebookManager.instance().isSessionValid()) {
			builder.addItem(
					R.string.sc_dlg_spread_fb_share_callme_title, 
					R.string.sc_dlg_spread_fb_share_callme_title, 
					R.drawable.ic_sc_std_dialog_icon_call_me_link_grey, 
					new ShareRunnable(controller));
		}
			
			
		// Favourite and delete are added in every case, after details and the optional share item.
		builder
			.addItem(R.string.sc_dlg_ctx_contact_favorite_title, 
					R.string.sc_dlg_ctx_contact_favorite_summary, 
					R.drawable.ic_sc_rating_important_grey, 
					new ToggleFavoriteRunnable(controller))
			
			.addItem(R.string.sc_dlg_ctx_contact_delete_title, 
					R.string.sc_dlg_ctx_contact_delete_summary,
					R.drawable.ic_sc_content_discard_grey, 
					new DeleteModusRunnable(controller));
		
		
		final SCChoiceDialog dlg = builder.build();
		
		return dlg;
	}

}
