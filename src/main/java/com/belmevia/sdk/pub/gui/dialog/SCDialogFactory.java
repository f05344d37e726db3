/*
 * Holds no state. Every method except createContactListItemDialog passes its controller, plus any
 * target, flag or country it takes, to the static build method of one dialog builder class, and
 * returns the dialog that builder makes.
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

/**
 * Builds the SDK's choice dialogs with the default builders.
 */
public class SCDialogFactory implements IDialogFactory {
	@Override
	public SCChoiceDialog createOfflineComunicationDialog(IUserController<?> controler) {
		return DialogBuilderOfflineAction.build(controler);
	}

	@Override
	public SCChoiceDialog createFilterFriendsDialog(IFriendsController controler) {
		return DialogBuilderFriendFilter.build(controler);
	}

	@Override
	public SCChoiceDialog createFilterBoardDialog(IBoardController controler) {
		return DialogBuilderBoardFilter.build(controler);
	}

	@Override
	public SCChoiceDialog createRichMessageDialog(IController<?> controler, boolean hasTo) {
		return DialogBuilderRichMessage.build(controler, hasTo);
	}

	@Override
	public SCChoiceDialog createInviteDialog(IController<?> controler) {
		// Builds the same dialog as createSpreadDialog.
		return DialogBuilderSpread.build(controler);
	}

	@Override
	public SCChoiceDialog createAddFriendDialog(IController<?> controler) {
		return DialogBuilderAddFriend.build(controler);
	}

	@Override
	public SCChoiceDialog createPhotoDialog(IController<?> controler, String to) {
		return DialogBuilderUserPicture.build(controler);
	}

	@Override
	public SCChoiceDialog createVideoDialog(IController<?> controller, String to) {
		// The target is passed to the video builder together with the controller.
		return DialogBuilderVideo.build(controller, to);
	}

	@Override
	public SCChoiceDialog createAddCreditDialog(IController<?> controller) {
		return DialogBuilderAddCredit.build(controller);
	}

	@Override
	public SCChoiceDialog createSpreadDialog(IController<?> controller) {
		return DialogBuilderSpread.build(controller);
	}

	/**
	 * Address book rows have no choice dialog of their own.
	 */
	@Override
	public SCChoiceDialog createContactListItemDialog(IContactListItemController controller) {
		// Callers receive null here and so have no dialog to show.
		return null;
	}

	@Override
	public SCChoiceDialog createFriendListItemDialog(IFriendListItemController controller) {
		// Friend rows use the contact list item builder.
		return DialogBuilderContactListItem.build(controller);
	}

	@Override
	public SCChoiceDialog createAddNumberDialog(IContactDetailController controller) {
		return DialogBuilderAddNumber.build(controller);
	}

	@Override
	public SCChoiceDialog createNumberChoiceDialog(IController<?> controler, SCCountry c) {
		// The country goes to the builder together with the controller.
		return DialogBuilderNumberChoice.build(controler, c);
	}

	@Override
	public SCChoiceDialog createBoardItemDialog(IBoardListItemBaseController<?> controller) {
		return DialogBuilderBoardItem.build(controller);
	}
}
