/*
 * Styles a group-member row on top of the base friend-list decoration. decorate checks the
 * controller, its data and its view holder. It then runs the base decoration, followed by the
 * details button, the favorite icon and the secure icon in that order. The details button shows an
 * add-person icon only for user type -1. The favorite icon follows FavoriteManager. The secure
 * icon appears only when secure messaging is enabled and the member has a public key.
 */
package com.belmevia.sdk.pub.gui.groupmembers.decorator;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.core.SCBaseFriendListItemDecorator;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemController;

public class SCGroupMemberListItemDecorator extends SCBaseFriendListItemDecorator<IGroupMemberListItemController>{

	
	protected void onDecorateDetailsButton(IGroupMemberListItemController controller) {
		View buttonDetails = controller.getViewHolder().getItemButtonDetails();
		// Rows whose layout has no details button are left untouched.
		if(buttonDetails == null)
			return;
		//Invisible by default, unless it is a contact for a foreign user.  
		if(controller.getData().getUserType() == -1){
			SCBaseDecorator.setImageOrBackgroundResource(buttonDetails, R.drawable.ic_sc_social_add_person_grey);
			SCBaseDecorator.setVisibility(buttonDetails, true);
		}
		else{
			SCBaseDecorator.setVisibility(buttonDetails, false);
		}
	}
	
	protected void onDecorateFavoriteIcon(IGroupMemberListItemController controller) {
		if(controller == null)
			return;
		String friendId = controller.getData().getId();
		// An empty id counts as not a favorite, and FavoriteManager is not queried for it.
		boolean isFav = !StringUtil2.isEmpty(friendId) 
			&& FavoriteManager.isFavorite(friendId);
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemFavoriteIcon(), isFav ? View.VISIBLE : View.GONE); 
	}
	
	private void onDecorateSecureIcon(IGroupMemberListItemController controller){
		if(controller == null)
			return;
		// When secure messaging is disabled, the icon is hidden whatever key the member has.
		boolean visible = SCSecurityFacade.instance().isSecureMessagingEnabled(controller.getContext());
		if(!visible){
			SCBaseDecorator.setVisibility(controller.getViewHolder().getItemSecureIcon(), visible);
			return;
		}
		
		String pubkey = controller.getData().getPublicKey();
		Ln.d("fc_tmp", "SCGroupMemberListItemDecorator.onDecorateSecureIcon() - pubkey: %s", pubkey);
		
		// For example, a null or empty key hides the icon, and any non-empty key shows it.
		visible = !StringUtil2.isEmpty(pubkey);		
		
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemSecureIcon(), visible);			
	}

	@Override
	public void decorate(IGroupMemberListItemController controller) {
		Ln.d("fc_tmp", "GroupMemberListItemDecorator.decorate");
		// On invalid input the row keeps whatever decoration it had before.
		if(controller == null || controller.getData() == null || controller.getViewHolder() == null){
			Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller);
			return;
		}
		
		// The base decoration runs before the member-specific steps, so those steps get the last
		// say on any view they share with it.
		super.decorate(controller);		
		onDecorateDetailsButton(controller);
		onDecorateFavoriteIcon(controller);
		onDecorateSecureIcon(controller);		
	}
}
