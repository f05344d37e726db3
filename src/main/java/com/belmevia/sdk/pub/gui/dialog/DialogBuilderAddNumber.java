/*
 * Builds a choice dialog listing the phone number types a contact still lacks, and each item adds
 * an empty editable row for its type. The missing set is the complement of the contact manager's
 * phone number mask, or every type when the controller has no extra data yet; if nothing is
 * missing, build returns null. Running an item creates the extra data on demand, then shows the
 * save button and switches the screen into editing.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailNumberRow;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailNumberRow;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.util.Validate;

import java.util.EnumSet;

public class DialogBuilderAddNumber {

	public static SCChoiceDialog build(IContactDetailController controller){
		Validate.notNull(controller, "Controller must not be null!");
		Validate.notNull(controller.getContext(), "Controller must not be null!");
		
		// Example: a mask of {Work, Mobile} leaves Home and Other to offer; only these four types
		// get items, always in the fixed order Work, Mobile, Home, Other.
		final EnumSet<SCPhoneNumberType> remainingNumbers = 
				controller.getExtraData() == null ? 
						EnumSet.allOf(SCPhoneNumberType.class) : 
							EnumSet.complementOf(controller.getExtraData().getManager().getPhoneNumberMask());
		if(remainingNumbers.isEmpty()) {
			return null;
		}
		
		SCChoiceDialog.Builder dlgBuilder = new SCChoiceDialog.Builder(controller.getContext());
		
		if(remainingNumbers.contains(SCPhoneNumberType.Work)) {
			dlgBuilder.addItem(R.string.sc_std_label_phone_work, 0, 0, new AddNumberRunnable(controller, SCPhoneNumberType.Work));
		}
		if(remainingNumbers.contains(SCPhoneNumberType.Mobile)) {
			dlgBuilder.addItem(R.string.sc_std_label_phone_mobile, 0, 0, new AddNumberRunnable(controller, SCPhoneNumberType.Mobile));
		}
		if(remainingNumbers.contains(SCPhoneNumberType.Home)) {
			dlgBuilder.addItem(R.string.sc_std_label_phone_home, 0, 0, new AddNumberRunnable(controller, SCPhoneNumberType.Home));
		}
		if(remainingNumbers.contains(SCPhoneNumberType.Other)) {
			dlgBuilder.addItem(R.string.sc_std_label_phone_other, 0, 0, new AddNumberRunnable(controller, SCPhoneNumberType.Other));
		}
		
		return dlgBuilder.build();

	
	}
	
	public static class AddNumberRunnable implements Runnable {
		private final SCPhoneNumberType _type;
		private final IContactDetailController _controller;
		
		public AddNumberRunnable(IContactDetailController controller, SCPhoneNumberType type) {
			_controller = controller;
			_type = type;
		}

		@Override
		public void run() {
			Ln.d("fc_tmp", "AdNumberRunnable.run() - Type: %s", _type);

			// None and null stand for no number type and add nothing.
			if(_type == null || _type == SCPhoneNumberType.None) {
				return;
			}
			
			// Creates the contact's extra data if it is absent, since setPhoneNumber and the new
			// row both need its manager.
			_controller.onCreateExtraDataIfNecessary();
			
			if(_controller.getExtraData() == null) {
				Ln.e("fc_error", "* * * Error: AdNumberRunnable.run() - unable to create contact!");
				return;
			}
		
			if(_controller.getViewHolder().getItemTableExtraNumbers() != null) {
				// The empty value is stored in the manager first, and the new row in Edit mode is
				// built on the same manager and type.
				_controller.getExtraData().getManager().setPhoneNumber(_type, "");
				_controller.getViewHolder().getItemTableExtraNumbers().addView(
						new SCContactDetailNumberRow(_controller, _controller.getExtraData().getManager(), _type, "", IContactDetailNumberRow.Modus.Edit));	
			}
				
			// Runs whether or not a row was added, as long as extra data exists.
			SCBaseController.setVisibility(_controller.getViewHolder().getItemButtonSave(), true);
			_controller.setEditing(true, true);
			
		}
	}

}
