/*
 * Data comes in through setData, which stores the group, drops any typed name, points the member
 * loader at the group and redraws. Every redraw goes through onDecorate, which does nothing until
 * both a view holder and a group are present. onBindViewHolder wires the buttons, the secure
 * checkbox and the name field to the public handlers. Editing is a small state machine held in
 * _isEditing and _editedName. The edit button enters edit mode for the owner and typing records
 * the name; a second click leaves edit mode and saves the name in the background.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;

import com.belmevia.sdk.R;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCGroupDetailLoaderHandler;
import com.belmevia.sdk.pub.gui.core.events.SCEditModusChangedEvent;
import com.belmevia.sdk.pub.gui.dialog.SCMessageBox;
import com.belmevia.sdk.pub.gui.groupdetail.decorator.IGroupDetailDecorator;
import com.belmevia.sdk.pub.gui.groupdetail.decorator.SCGroupDetailDecorator;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemController;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.gui.groupmembers.controller.SCGroupMemberListItemController;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.runtime.ConnectionGuard;

/**
 * Shows one group: its name, picture, members and lock. The owner can rename the group and switch
 * secure messaging; calls and messages go to the whole group.
 */
public class SCGroupDetailController extends SCBasePictureController<IGroupDetailViewHolder> implements IGroupDetailController {
	/**
	 * One decorator instance per controller draws the whole screen, plus the picture and lock
	 * parts on their own.
	 */
	private final IGroupDetailDecorator _decorator = new SCGroupDetailDecorator();
	private SCFriendGroup _data;
	/**
	 * True only while the owner is editing; setEditing never lets a non-owner set it.
	 */
	private boolean _isEditing = false;
	/**
	 * Text typed into the name field during edit mode. It is null when nothing was typed since the
	 * last data or mode change.
	 */
	private String _editedName;
	/**
	 * Created on the first setData with a group, then reused for later groups.
	 */
	private SCGroupDetailLoaderHandler _loaderHandler;

	public SCGroupDetailController(View view, SCViewDescription vd) {
		super(view, vd);
	}

	@Override
	protected IGroupDetailViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCGroupDetailViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IGroupDetailViewHolder vh) {
		super.onBindViewHolder(vh);
		// The integer codes pick the handler in bindClick: 0 edit, 1 call, 2 video call, 3
		// message.
		bindClick(vh.getItemButtonEdit(), 0);
		bindClick(vh.getItemButtonCall(), 1);
		bindClick(vh.getItemButtonVideoCall(), 2);
		bindClick(vh.getItemButtonMessage(), 3);
		// The secure checkbox and the name field are optional in the layout, so listeners are
		// added only when they are present.
		if(vh.getItemCheckboxSecure() != null) {
			vh.getItemCheckboxSecure().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onCheckedChangedSecure(buttonView);
				}
			});
		}
		if(vh.getItemEditGroupName() != null) {
			vh.getItemEditGroupName().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onEditGroupNameFocusChange(v);
				}
			});
			vh.getItemEditGroupName().addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					onEditGroupNameTextChanged(s, start, before, count);
				}

				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
	}

	/**
	 * Null views are skipped, so a layout without one of these buttons still binds.
	 */
	private void bindClick(View v, final int button) {
		if(v == null)
			return;
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(button) {
				case 0: onButtonEditClick(v); break;
				case 1: onButtonCallClick(v); break;
				case 2: onButtonVideoCallClick(v); break;
				// Code 3 and any unknown code open the message board.
				default: onButtonMessageClick(v); break;
				}
			}
		});
	}

	private void onDecorate() {
		// Called before a view holder exists or after setData(null), it draws nothing.
		if(getViewHolder() != null && _data != null) {
			_decorator.decorate(this);
		}
	}

	@Override
	public String getUserid() {
		// The group id is the target for calls and messages. It is null when no group is set,
		// which blocks both.
		return _data != null ? _data.getId() : null;
	}

	@Override
	public SCFriendGroup getData() {
		return _data;
	}

	@Override
	public void setData(SCFriendGroup data) {
		_data = data;
		// A name typed for the previous group is dropped so it cannot be saved to the new one.
		_editedName = null;
		// An existing loader is re-pointed and restarted, even for null data; a new one is made
		// only for a non-null group.
		if(_loaderHandler != null) {
			_loaderHandler.setGroup(data);
			_loaderHandler.restart();
		} else if(data != null) {
			initLoaderHandler(data);
		}
		onDecorate();
	}

	/**
	 * The member list is filled by the group's loader handler, which sets its adapter on the list.
	 */
	private void initLoaderHandler(SCFriendGroup group) {
		ILoaderHandlerContextProvider contextProvider = new ILoaderHandlerContextProvider() {
			@Override
			public ILoaderHandlerContext getLoaderActivity() {
				// The controller's context must implement ILoaderHandlerContext, or this cast
				// throws when the loader asks for it.
				return (ILoaderHandlerContext)getContext();
			}
		};
		IListViewProvider listViewProvider = new IListViewProvider() {
			@Override
			public AbsListView getListView() {
				// Returns null while no view holder is bound.
				return getViewHolder() != null ? getViewHolder().getItemListMembers() : null;
			}
		};
		_loaderHandler = new SCGroupDetailLoaderHandler(group, contextProvider, listViewProvider, new MemberFactory(getResultDispatcher()), C2CallSdk.instance().getVD().groupMemberListItem());
		// onCreate is called right after construction so loading starts; onDestroy later releases
		// the loader.
		_loaderHandler.onCreate();
	}

	/**
	 * Builds one SCGroupMemberListItemController per member row from that row's SCFriendData.
	 * Being static, it holds no reference to the controller.
	 */
	private static class MemberFactory extends SCBaseListItemControllerFactory<SCFriendData, IGroupMemberListItemController> implements IGroupMemberListItemControllerFactory {
		MemberFactory(SCActivityResultDispatcher dispatcher) {
			super(dispatcher);
		}

		@Override
		public IGroupMemberListItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
			return new SCGroupMemberListItemController(view, vd, data);
		}
	}

	@Override
	public synchronized void onDestroy() {
		// The loader is destroyed before the base cleanup; it is null if no group was ever set.
		if(_loaderHandler != null) {
			_loaderHandler.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void refreshUserPicture() {
		refreshUserPicture(false);
	}

	/**
	 * The decorator loads the group picture; a download is left to the bitmap manager's listener.
	 */
	@Override
	public void refreshUserPicture(boolean download) {
		if(getViewHolder() != null && _data != null) {
			_decorator.onDecoratePicture(this);
		}
	}

	@Override
	public boolean isModerator() {
		// Only the group's owner counts as moderator; with no group this is false.
		return _data != null && _data.isOwner();
	}

	@Override
	public boolean isEditing() {
		return _isEditing;
	}

	/**
	 * Only the owner edits; the change is announced so the host can rebuild its menu.
	 */
	@Override
	public void setEditing(boolean editing) {
		// Example: a non-owner calling setEditing(true) ends with _isEditing false, but the redraw
		// and the event still happen.
		_isEditing = editing && isModerator();
		_editedName = null;
		onDecorate();
		fireEvent(new SCEditModusChangedEvent());
	}

	@Override
	public boolean isSecureMessage() {
		// A group counts as secure whenever it carries a public key.
		return _data != null && _data.getPublicKey() != null;
	}

	@Override
	public void enableSecureMessage(boolean enabled) {
		// Only the owner may change it, and the lock is redrawn only when enableSecurity returns
		// true.
		if(_data != null && isModerator() && _data.enableSecurity(enabled)) {
			_decorator.onDecorateSecureLock(this);
		}
	}

	@Override
	public void onButtonEditClick(View v) {
		// The edit button toggles: the first click enters edit mode and the next one saves.
		if(_isEditing) {
			save();
		} else {
			setEditing(true);
		}
	}

	@Override
	public void onButtonVideoCallClick(View v) {
		call(true);
	}

	@Override
	public void onButtonCallClick(View v) {
		call(false);
	}

	private void call(boolean video) {
		// Stops when there is no group or when checkConnection returns true.
		if(getUserid() == null || ConnectionGuard.checkConnection(getContext(), null))
			return;
		// The controller, the group id and the video flag go to the call manager; the other two
		// flags are false.
		CallManager.getInstance().call(this, getUserid(), false, video, false);
	}

	@Override
	public void onButtonMessageClick(View v) {
		Activity activity = getContextActivity();
		// Opening the board needs an Activity, so a missing one stops here just like a missing
		// group.
		if(getUserid() == null || activity == null || ConnectionGuard.checkConnection(getContext(), null))
			return;
		C2CallSdk.instance().getStartControl().openBoard(activity, v, R.layout.sc_board, getUserid(), StartType.Activity);
	}

	/**
	 * Sends a changed name to the server and leaves edit mode; an empty name is not taken.
	 */
	@Override
	public void save() {
		final SCFriendGroup group = _data;
		// The name is read before setEditing(false) because that call clears _editedName. Example:
		// typed "  Team  " becomes "Team", and if the group is already named "Team" nothing is
		// sent.
		final String name = _editedName != null ? _editedName.trim() : null;
		setEditing(false);
		// Rejected are no group, no typed name, a name that is empty after trimming, and a name
		// equal to the current one. In each case edit mode has already been left.
		if(group == null || name == null || name.length() == 0 || name.equals(group.getName()))
			return;
		final String oldName = group.getName();
		// The new name is set on the group object before the request because updateFriendGroup
		// sends that object; oldName lets onFailure put the old name back.
		group.setName(name);
		new SimpleAsyncTask<Boolean>(getContext()) {
			@Override
			protected Boolean doInBackground(Void... params) {
				return SCCoreFacade.instance().updateFriendGroup(group);
			}

			@Override
			protected void onSuccess(Boolean result) {
				// When onSuccess gets false, an error is shown and the name set above is left as
				// it is.
				if(!result) {
					SCMessageBox.showError(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error));
				}
				onDecorate();
			}

			@Override
			protected void onFailure() {
				// A false or missing result comes here, not to onSuccess.
				group.setName(oldName);
				onDecorate();
			}
		}.execute();
	}

	@Override
	public void onCheckedChangedSecure(CompoundButton buttonView) {
		// Acts only when the box differs from the group's state, so setting the box to match the
		// state triggers no change.
		if(buttonView.isChecked() != isSecureMessage()) {
			enableSecureMessage(buttonView.isChecked());
		}
	}

	@Override
	public void onEditGroupNameFocusChange(View v) {
		// When focus leaves the field outside edit mode, a redraw puts the group's stored name
		// back.
		if(!v.hasFocus() && !_isEditing) {
			onDecorate();
		}
	}

	@Override
	public void onEditGroupNameTextChanged(CharSequence s, int start, int before, int count) {
		// Text changes are recorded only in edit mode, so text set while not editing is never
		// saved.
		if(_isEditing) {
			_editedName = s.toString();
		}
	}
}
