/*
 * Builds a choice dialog with one delete entry for a board list item. The entry wraps the item's
 * controller in a DeleteRunnable, which calls the controller's onDeleteMessage when the entry is
 * chosen.
 */
package com.tallanix.mobile.android.dialogs;

import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.dialog.BaseItemRunnable;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.tallanix.mobile.android.R;

public class CallHistoryItemDialogBuilder {

	/**
	 * The controller supplies the context for the dialog and is also the target of the delete
	 * action.
	 */
	public static SCChoiceDialog build(final IBoardListItemBaseController<?> controller){
		SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		
		builder.addItem(R.string.sc_dlg_ctx_message_delete_title, 0, 0, new DeleteRunnable(controller));
		
		
		return builder.build();
	}
	
	
	public static class DeleteRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>>{

		public DeleteRunnable(final IBoardListItemBaseController<?> controller) {
			super(controller);
		}
		
		@Override
		public void run(){
			getController().onDeleteMessage();
		}
	}
}
