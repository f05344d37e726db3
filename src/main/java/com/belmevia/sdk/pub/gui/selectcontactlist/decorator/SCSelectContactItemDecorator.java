/*
 * Draws a select-contact row. After the base friend-list decoration, it sets the checkbox from the
 * controller's selection and picks the row background from that selection, optionally inverted.
 * The status line is reused to show the contact's email: it is hidden when the email equals the
 * display name and gets an already-friends note when FriendIndex knows the email. decorate logs an
 * error and stops early when the controller, its context, data or view holder is missing.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.decorator;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.pool.FriendIndex;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.core.SCBaseFriendListItemDecorator;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemController;

public class SCSelectContactItemDecorator extends SCBaseFriendListItemDecorator<ISelectContactItemController> {

	
	/**
	 * When true, selected rows get the disabled background and unselected rows the normal one.
	 */
	private boolean _inverseMode = false;
	
	public SCSelectContactItemDecorator() {
		this(false);
	}
	
	public SCSelectContactItemDecorator(boolean inverseMode) {
		_inverseMode = inverseMode;
	}
	
	@Override
	protected int getOnlineStatusVisibility(SCFriendData data) {
		// The status is hidden when email and display name match under equalsNullSafe, since the
		// line would only repeat the name.
		return StringUtil2.equalsNullSafe(data.getEmail(), data.getDisplayName()) ? View.GONE : View.VISIBLE;
	}

	@Override
	protected void onDecortateOnlineStatus(ISelectContactItemController controller) {
		String email = controller.getData().getEmail();
		// A null email is shown as "-" and is compared and looked up in that form.
		if(email == null)
			email = "-";
		
		if(email.equals(controller.getData().getDisplayName())) {
			SCBaseDecorator.setVisibility(controller.getViewHolder().getItemOnlineStatus(), false);
		} else {
			SCBaseDecorator.setVisibility(controller.getViewHolder().getItemOnlineStatus(), true);
		}
		if(FriendIndex.getInstance().containsEmail(email)) {
			// For example, an email known to FriendIndex is shown as the email followed by the
			// localized already-friends text in parentheses.
			email += " (" + controller.getContext().getString(R.string.sc_invite_addressbook_already_friends) + ")";
		}
		SCBaseDecorator.setText(controller.getViewHolder().getItemOnlineStatus(), email);
	}
	

	@Override
	public void decorate(ISelectContactItemController controller) {
		Ln.d("fc_tmp", "SCSelectContactItemDecorator.decorate()");
		// The base decoration runs before the validity checks below, so it gets the controller
		// exactly as passed in.
		super.decorate(controller);
		if (controller == null || controller.getContext(false) == null || controller.getData() == null
				|| controller.getViewHolder() == null) {
			Ln.e("fc_error", "* * * Error: SelectContactItemDecorator.decorate() - invalid data: %s", controller);
			return;
		}

		decorateCheckbox(controller);
		decorateSelection(controller);
	}
	
	void decorateCheckbox(ISelectContactItemController controller) {
		SCBaseDecorator.setChecked(controller.getViewHolder().getItemCheckBox(), controller.isSelected());
	}
	
	/**
	 * A contact whose status is ActiveGroup gets the highlight background; any other status, or
	 * missing data, gets the standard one.
	 */
	protected int getUnselectedBackground(ISelectContactItemController controller) {
		if(controller.getData() != null) {
			return controller.getData().getManager().getStatus() == SCOnlineStatus.ActiveGroup
					? R.drawable.sc_std_listitem_highlight_background
					: R.drawable.sc_std_listitem_background;
		} else {
			return R.drawable.sc_std_listitem_background;
		}
	}
	
	protected int getSelectedBackground(ISelectContactItemController controller) {
	    // Worked cases: not inverse and selected gives normal; inverse and selected gives
	    // disabled; not inverse and unselected gives disabled; inverse and unselected gives
	    // normal.
	    boolean showSelected = _inverseMode ^ controller.isSelected(); // "XOR"
		Ln.d("fc_tmp", "SelectContactItemDecorator.getSelectedBackground() - %b / %b -> %b", _inverseMode, controller.isSelected(), showSelected);
		return showSelected
				? R.drawable.sc_std_listitem_normal
				: R.drawable.sc_std_listitem_disabled;
	}
	
	void decorateSelection(ISelectContactItemController controller) {
		if (controller.getViewHolder() == null)
			return;
		int selectedBg = getSelectedBackground(controller);
		// The checkbox is made visible on every pass, whatever isSelectable reports.
		SCBaseDecorator.setVisibility(controller.getViewHolder().getItemCheckBox(), true);
		SCBaseDecorator.setBackgroundResource(controller.getViewHolder().getMainView(), selectedBg);
	}
}
