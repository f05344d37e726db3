/*
 * Drives a custom-status screen that shows the profile's custom status, a list of predefined
 * statuses, a text-entry dialog and a clear button, and writes the chosen value back to the
 * profile. Every user action ends in submit, which runs onSubmitStatus on a background task; that
 * sets the status on the current profile and asks SCCoreFacade to store it. submit does not touch
 * the views itself. Shown values change through SCProfileUpdateEvent callbacks on the main thread,
 * which are received from onCreate's subscribe until onDestroy unsubscribes. onBindViewHolder
 * first fills the text and clear button from the profile held by SCProfileHandler.
 */
package com.belmevia.sdk.pub.gui.customstatus.controller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.inputdialog.DialogResult;
import com.belmevia.sdk.inputdialog.DismissListener;
import com.belmevia.sdk.inputdialog.InputTextDialog;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.List;

public class SCCustomStatusController extends SCBaseController<ICustomStatusViewHolder> implements ICustomStatusController {

	/**
	 * Options for the predefined list; null or empty means the list gets no adapter at all.
	 */
	private List<String> 		_predefinedStatuses;
	/**
	 * Row layout and the text view id inside it, used by ArrayAdapter; zero for either one also
	 * suppresses the adapter.
	 */
	private int 				_predefinedItemLayout;
	private int 				_predefinedTextId;

	public SCCustomStatusController(View view, SCViewDescription viewDescription, List<String> predefinedStatuses) {
		super(view, viewDescription);
		_predefinedStatuses = predefinedStatuses;
		// Default row resources; setPredefinedItemLayout can replace them, and the values are read
		// whenever the list is initialised.
		setPredefinedItemLayout(R.layout.sc_custom_status_item, R.id.sc_custom_status_item_text);
	}

	/**
	 * Runs on the main thread, so it may update views; the holder check skips events that arrive
	 * before a view holder exists.
	 */
	@SCEventCallback(isSticky = true, threadMode = SCThreadMode.MainThread)
	private void onEvent(final SCProfileUpdateEvent evt) {
		Ln.d("fc_tmp", "SCCustomSTatusController.onEvent() - evt: %s", evt);
		if(getViewHolder() != null) {
			final String status = getCustomStatus(evt.getValue());
			setText(getViewHolder().getItemTextStatus(), status);
			updateClearButton(evt.getValue());
		}
	}		
	/**
	 * Falls back to the sc_custom_status_unset string both for a missing profile and for an empty
	 * custom status, so the text view shows that placeholder instead of a blank.
	 */
	protected String getCustomStatus(SCProfile profile) {
		if(profile == null) {
			return getApplicationContext().getString(R.string.sc_custom_status_unset);
		} else {
			final String customStatus = profile.getCustomSatus();
			return StringUtil2.isEmpty(customStatus) ? getApplicationContext().getString(R.string.sc_custom_status_unset) : customStatus;
		}
	}
	/**
	 * Wires the clear button to onButtonClearClicked, which submits null to erase the status.
	 */
	protected void onBindButtonClear(ICustomStatusViewHolder holder) {
		bindClickListener(getViewHolder().getItemButtonClear(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonClearClicked(v);
			}
		});
		
	}

	protected void onBindButtonRequestStatus(ICustomStatusViewHolder holder) {
		bindClickListener(getViewHolder().getItemButtonRequestStatus(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonRequestStatusClicked(v);
			}
		});
	}

	
	protected void onBindListPredefined(ICustomStatusViewHolder holder)	 {
		onInitListPredefined(getViewHolder().getItemListPredefined());
	}

	
	/**
	 * Initial fill from the profile cached by SCProfileHandler; later changes arrive through
	 * onEvent, and the clear button's visibility follows the same profile.
	 */
	protected void onBindTextStatus(ICustomStatusViewHolder holder)	 {
		SCProfile profile = SCProfileHandler.instance().getProfile();
		String status =  getCustomStatus(profile);
		setText(holder.getItemTextStatus(), status);
		updateClearButton(profile);

	}

	
	/**
	 * Fails fast on a null holder because onBindTextStatus reads its views from the argument
	 * directly.
	 */
	@Override
	protected void onBindViewHolder(ICustomStatusViewHolder holder) {
		if(holder == null) {
			throw new IllegalStateException("ViewHolder must not be null!");
		} else {
			onBindListPredefined(holder);
			onBindButtonRequestStatus(holder);
			onBindTextStatus(holder);
			onBindButtonClear(holder);
					
		}
	}

	

	@Override
	protected ICustomStatusViewHolder onCreateViewHolder(View itemView, SCViewDescription viewDescription) {
		return new SCCustomStatusViewHolder(itemView, viewDescription);
	}

	@Override
	public void onButtonClearClicked(View view) {
		// Null is passed on to setCustomSatus, removing the status; once an update event reports
		// it, getCustomStatus shows the unset text and updateClearButton hides this button.
		submit(null);

	}

	@Override
	public void onButtonRequestStatusClicked(View view) {
		InputTextDialog dlg = new InputTextDialog(getContext());
		dlg.setTitle(R.string.sc_custom_status_dlg_title);
		// Only a positive result submits, and data[0] is cast to String, so the dialog must pass
		// the entered text as its first extra value.
		dlg.setDismissListener(new DismissListener() {
			
			@Override
			public void onDismiss(DialogResult res, Object... data) {
				if(res == DialogResult.Positive) {
					String txt = (String)data[0];
					submit(txt);
				}
			}
		});
		dlg.show();

	}

	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
		super.onCreate(context, dispatcher);
		// Registers this controller, including onEvent, with the event bus; onDestroy must undo
		// it.
		SCCoreFacade.instance().subscribe(this);
	}
	
	/**
	 * Returns null when there is nothing to show or no row resources, which makes
	 * onInitListPredefined leave the list untouched.
	 */
	protected ListAdapter onCreatePredefinedAdapter() {
		if(_predefinedStatuses == null || _predefinedStatuses.isEmpty() || _predefinedItemLayout == 0 || _predefinedTextId == 0) {
			return null;
		}
		return new ArrayAdapter<String>(getContext(), _predefinedItemLayout, _predefinedTextId, _predefinedStatuses);
	}

	@Override
	public synchronized void onDestroy() {
		// Unsubscribes before the base teardown so no further profile events reach this
		// controller.
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}


	protected void onInitListPredefined(ListView list) {
		if(list == null) {
			return;
		}
		
		ListAdapter adapter = onCreatePredefinedAdapter();
		if(adapter == null) {
			return;
		}
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Lists set up here use an ArrayAdapter of Strings, so the cast holds for them.
				String clicked = (String)parent.getItemAtPosition(position);
				onPredefinedSelected(clicked);
				
			}
		});
	}

	@Override
	public void onPredefinedSelected(String status) {
		submit(status);		
	}

	
	@Override
	public void onStatusChanged(String status) {
		submit(status);
		
	}

	/**
	 * Runs on submit's background thread. It changes the shared profile object in place before the
	 * facade update, and returns false when there is no profile or on any exception, which is
	 * printed rather than rethrown.
	 */
	@Override
	public boolean onSubmitStatus(String status) {
		try {
			final SCProfile profile = SCProfileHandler.instance().getProfile();
			Ln.d("fc_tmp", "SCCustomSTatusController.onSubmitStatus() - profile: %s, status: %s", profile, status);

			if(profile != null) {
				profile.setCustomSatus(status);
				return SCCoreFacade.instance().updateProfile(profile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setPredefinedItemLayout(int layout, int textId) {
		_predefinedItemLayout = layout;
		_predefinedTextId = textId;
	}

	public void setPredefinedStatuses(List<String> predefined) {
		_predefinedStatuses = predefined;
	}

	@Override
	public void submit(final String status) {
		// The boolean result is not used here; the displayed status changes only through onEvent.
		new SimpleAsyncTask<Boolean>(getContext(), 0L, null) {
			@Override
			protected Boolean doInBackground(Void... params) {
				return onSubmitStatus(status);
			}
		}.execute();
	
	}

	protected void updateClearButton(SCProfile profile) {
		// Visible only for a profile with a non-empty custom status: "Busy" shows the button,
		// while null or "" hides it.
		boolean isSet = profile != null && !StringUtil2.isEmpty(profile.getCustomSatus());
		SCBaseController.setVisibility(getViewHolder().getItemButtonClear(), isSet);
	}
	

}
