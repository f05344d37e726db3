/*
 * Declares the factory that produces the SDK's choice dialogs. Each method takes the controller of
 * the screen that needs the dialog, and some also take a recipient, a flag or a country. Each
 * returns an SCChoiceDialog ready to show. The DialogBuilder classes in this package show how rows
 * are made: each row's runnable keeps the controller and uses its context or activity to start the
 * chosen action.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.util.SCCountry;

public interface IDialogFactory {

		/**
		 * An implementation built on SCChoiceDialog.Builder.build can return null once the
		 * builder's context has been collected, so callers should check the result before calling
		 * show.
		 */
		public abstract SCChoiceDialog createOfflineComunicationDialog(IUserController<?> controler);

	public abstract SCChoiceDialog createFilterFriendsDialog(IFriendsController controler);

	public abstract SCChoiceDialog createFilterBoardDialog(IBoardController controler);

	public abstract SCChoiceDialog createRichMessageDialog(IController<?> controler, boolean hasTo);

	public abstract SCChoiceDialog createInviteDialog(IController<?> controler);

	public abstract SCChoiceDialog createAddFriendDialog(IController<?> controler);

	public abstract SCChoiceDialog createPhotoDialog(IController<?> controler, String to);

	/**
	 * DialogBuilderVideo.build takes the same two parameters, so an implementation can delegate to
	 * it directly.
	 */
	public abstract SCChoiceDialog createVideoDialog(IController<?> controller, String to);

	public abstract SCChoiceDialog createAddCreditDialog(IController<?> controller);

	public abstract SCChoiceDialog createSpreadDialog(IController<?> controller);

	public abstract SCChoiceDialog createContactListItemDialog(IContactListItemController controller);

	public abstract SCChoiceDialog createFriendListItemDialog(IFriendListItemController controller);

	public abstract SCChoiceDialog createAddNumberDialog(IContactDetailController controller);

	public abstract SCChoiceDialog createNumberChoiceDialog(IController<?> controler, SCCountry c);

	/**
	 * Like the other methods, this receives the specific controller type of the screen that asks
	 * for the dialog, so rows can call into that screen's own controller.
	 */
	public abstract SCChoiceDialog createBoardItemDialog(IBoardListItemBaseController<?> controller);


}
