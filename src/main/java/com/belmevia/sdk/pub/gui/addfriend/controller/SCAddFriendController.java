/*
 * Drives an add-friend screen: the view holder supplies a text field and a submit button, and both
 * the button click and the field's editor action pass the field's current text to onSubmit.
 * onSubmit hashes the entered contact into XML on the calling thread, shows a message box, and
 * commits the XML through the service mediator in a background task. Pressing OK on that box
 * finishes the screen. Text changes go through onValidate, which enables the submit button only
 * while the field is non-empty.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactHasher;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialog.SCMessageBox;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

public class SCAddFriendController extends SCBaseController<IAddFriendViewHolder>
		implements IAddFriendController {

	public SCAddFriendController(View v, SCViewDescription vd) {
		super(v, vd);


	}

	/**
	 * Returns whatever text the friend field currently holds; blank input is filtered by the submit
	 * button's enabled state and by the editor action.
	 */
	private String getFriend() {
		return getText(getViewHolder().getItemEditFriend());
	}

	private void onBindButtonSubmit(IAddFriendViewHolder vh) {
		// Routes clicks to onButtonSubmitClick, so overriding that method changes what a click
		// does.
		bindClickListener(getViewHolder().getItemButtonSubmit(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSubmitClick(v);
            }
		});
	}

	private void onBindEditFriend(IAddFriendViewHolder vh) {
		// Delegates the IME action to onEditFriendAction, whose return value tells the editor
		// whether the action was consumed.
		bindEditActionListener(getViewHolder().getItemEditFriend(), new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return onEditFriendAction(v, actionId, event);

			}
		});
	}

	@Override
	public void onButtonSubmitClick(View v) {
		Ln.d("fc_tmp", "DefaultAddFriendMediator.onButtonSubmitClick()");

		// The click path does no empty check of its own; onValidate disables the button while the
		// field is empty.
		final String friend = getFriend();
		onSubmit(friend);

	}

	@Override
	public boolean onEditFriendAction(TextView v, int actionId, KeyEvent event) {
		Ln.d("fc_tmp", "DefaultAddFriendMediator.onEditFriendAction() - %d, event: %s", actionId, event);
		// Submits once per action (key down only) when the field is non-empty, and returning true
		// marks the editor action as handled.
		if(event != null && event.getAction() != KeyEvent.ACTION_DOWN)
			return true;
		// A blank field still returns true below, so the action counts as handled but nothing is
		// sent.
		final String friend = getFriend();
		if(StringUtil2.isEmpty(friend))
			return true;
		onSubmit(friend);
		return true;
	}

	@Override
	public void onEditFriendChanged(View v, Editable s) {
		onValidate();
	}

	/**
	 * Hashes the entered contact and sends it to the server in the background.
	 *
	 * @param friend the entered contact
	 */
	protected void onSubmit(String friend) {
		// Hashing runs on the calling thread before the task starts; only the commit moves to the
		// background, and the XML is the task's single parameter.
		String xml = ContactHasher.getSingleHashedContactXml(getContext(), friend);
		new AsyncTask<String, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				// The box appears before the commit result is known, and OK finishes the screen
				// whatever the outcome.
				SCMessageBox.show(getContext(), null, R.string.sc_add_friend_title,
						R.string.sc_add_friend_info_background_task, R.string.sc_std_btn_ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						});
			}

			@Override
			protected Boolean doInBackground(String... xmls) {
				try {
					// Missing parameters and any exception from the commit both yield false, so no
					// exception escapes the background work.
					if(xmls == null || xmls.length == 0)
						return false;

					String xml = xmls[0];
					return C2CallServiceMediator.getInstance().commitAddresses(xml);
				}
				catch(Exception e) {
					e.printStackTrace();
					return false;
				}

			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The result is only logged; the user is not told whether the commit succeeded.
				Ln.d("fc_tmp", "ViewAddFriend.sendHashedFriendToServer() - success: %b", result);
			}
		}.execute(xml);
	}

	protected void onValidate() {
		final String friend = getFriend();
		// For example, empty text disables the button and the text "a" enables it.
		setEnabled(getViewHolder().getItemButtonSubmit(), !StringUtil2.isEmpty(friend));
	}

	@Override
	protected void onBindViewHolder(IAddFriendViewHolder vh) {
		// A null holder is rejected before any listener is bound; the edit field is bound before
		// the submit button.
		if(vh == null)
			throw new IllegalStateException("ViewHolder must not be null!");

		onBindEditFriend(vh);
		onBindButtonSubmit(vh);
	}

	@Override
	protected IAddFriendViewHolder onCreateViewHolder(View v, SCViewDescription vd) {
		// Supplies the concrete holder, which resolves both views from the view description.
		return new SCAddFriendViewHolder(v, vd);
	}
}
