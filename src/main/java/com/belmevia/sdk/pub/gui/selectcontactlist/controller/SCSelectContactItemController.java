/*
 * Controls one row of the select-contact list. Selection is not stored in the row but in the
 * shared SCSelectionManager, keyed by the first string of the selection key pair plus the
 * contact's email. A click on the row or a real checkbox change toggles that entry, then reset and
 * onDecorate redraw the row. isSelected reads the manager on every call, so the decorator's
 * checkbox and background follow the shared state.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.upload.mode.TransferAction;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectContactItemController extends BaseContactListItemController<ISelectContactItemViewHolder> implements ISelectContactItemController {

	/**
	 * Its first element names the selection set in SCSelectionManager and is used as given.
	 */
	private final StringPair _selectionManagerKey;

	public SCSelectContactItemController(View view, SCViewDescription viewInfo, SCFriendData friendInfo, StringPair selectionManagerKey) {
		super(view, viewInfo, friendInfo);

		_selectionManagerKey = selectionManagerKey;
	}

	@Override
	protected void onBindViewHolder(ISelectContactItemViewHolder viewHolder) {
		super.onBindViewHolder(viewHolder);
		
		onBindCheckbox(viewHolder);
	}

	
	private void onBindCheckbox(ISelectContactItemViewHolder viewHolder) {
		// bind check event
		SCBaseController.bindCheckChangedListener(viewHolder.getItemCheckBox(), new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The decorator sets the checkbox to isSelected, which fires this listener with an
				// unchanged value. Only a change that differs from the shared state reaches
				// onCheckedChanged, so redecorating does not toggle the selection a second time.
				if (isChecked != isSelected()) {
					SCSelectContactItemController.this.onCheckedChanged(buttonView, isChecked);
				}
			}

		});
	}


	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void onMainViewClick(View v) {
		Ln.d("fc_tmp", "SCSelectContactItemController.onMainViewClick()");
		toggleSelection();
	}

	private void toggleSelection() {
		// With a null set key the toggle is skipped, but the row is still reset and redecorated.
		if (_selectionManagerKey.first != null) {
			SCSelectionManager.instance().toogleSelection(_selectionManagerKey.first, getData().getEmail());
		}

		// Redecorating right after the toggle makes the checkbox and background show the new
		// selection.
		reset();
		onDecorate();
	}

	@Override
	public boolean isSelected() {
		// Two rows with the same email share one selection entry, because the email is the lookup
		// key.
		boolean result = SCSelectionManager.instance().isSelected(_selectionManagerKey.first, getData().getEmail());
		Ln.d("fc_tmp", "SCSelectContactItemController.isSelected() - %s / %b", getData().getId(), result);
		
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		toggleSelection();
	}

	@Override
	public void onCreate(Context context, SCActivityResultDispatcher resultDispatcher) {
		super.onCreate(context, resultDispatcher);

		// Decorating on creation shows the row's current shared selection as soon as it appears.
		onDecorate();
	}

	@Override
	public TransferAction getModus() {
		return null;
	}

	@Override
	public void setModus(TransferAction modus) {
	}

	@Override
	public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier() {
		return null;
	}


	@Override
	protected ISelectContactItemViewHolder onCreateViewHolder(View view, SCViewDescription viewInfo) {
		return new SCSelectContactItemViewHolder(view, viewInfo);
	}


}
