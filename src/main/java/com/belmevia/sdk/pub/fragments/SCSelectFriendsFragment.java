/*
 * Runs a friend picker whose selection is stored in SCSelectionManager under a selection key from
 * the arguments. The controller receives that key and a filter provider over SCFriendData. The
 * save menu item asks the controller to commit, and a FriendSelectionCommit event turns the stored
 * selection into a RESULT_OK intent holding the selected strings. The arguments also decide
 * whether an earlier selection is kept and which tag the controller carries; the tag is applied
 * only after the controller has been created.
 */
package com.belmevia.sdk.pub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.Str;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.gui.selectfriends.controller.ISelectFriendsController;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsController;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;

import java.util.Set;

/**
 * Friend picker. It works like the contact picker, adds a friend filter, an optional controller
 * tag from "com.belmevia.sdk.sel_tag" and an optional keep-selection flag.
 */
public class SCSelectFriendsFragment extends SCBaseFragment<ISelectFriendsController, SCSelectFriendsFragment.Callbacks> {

	public interface Callbacks extends IFragmentCallbacks {

	}

	/**
	 * Read in onCreate; it is null before that, and getSelectionKey then returns null.
	 */
	private String _selKey;

	public SCSelectFriendsFragment() {
		super(Callbacks.class);
	}

	public static SCSelectFriendsFragment create(String selKey, int layoutID) {
		Bundle b = new Bundle();
		b.putString("com.belmevia.sdk.sel_key_friends", selKey);
		if (layoutID != 0) {
			b.putInt("com.belmevia.sdk.layout", layoutID);
		}
		// Goes through create(Bundle), so both factories build the fragment the same way.
		return create(b);
	}

	/**
	 * The bundle must hold "com.belmevia.sdk.sel_key_friends". It may also hold
	 * "com.belmevia.sdk.clear_selection" and "com.belmevia.sdk.sel_tag".
	 */
	public static SCSelectFriendsFragment create(Bundle data) {
		SCSelectFriendsFragment frag = new SCSelectFriendsFragment();
		frag.setArguments(data);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_selKey = getArguments().getString("com.belmevia.sdk.sel_key_friends");

		// A null or empty key stops creation with IllegalArgumentException, because both the
		// selection storage and the result depend on it.
		if (StringExtra.isNullOrEmpty(_selKey)) {
			throw new IllegalArgumentException(
					"you have to pass a 'selection key' to this fragment. Bundle key is: " +
							"ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}

		// The flag defaults to true when it is absent, so the stored selection is cleared unless
		// the caller explicitly passes false.
		boolean clear = getArguments().getBoolean("com.belmevia.sdk.clear_selection", true);
		Ln.d("c2app", "SCSelectFriendsFragment.onCreate() - clear selection: %b", clear);
		if (clear) {
			SCSelectionManager.instance().clear(_selKey);
		}
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_select_contacts;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().selectFriends();
	}

	@Override
	protected final ISelectFriendsController onCreateController(View view, SCViewDescription vd) {
		// Final so that subclasses override the three-argument overload; _selKey must already have
		// been set by onCreate.
		return onCreateController(view, vd, _selKey);
	}

	protected ISelectFriendsController onCreateController(View view, SCViewDescription vd, String selKey) {
		// The provider comes from an overridable hook, so a subclass can change how friends are
		// filtered.
		final IFilterProvider<SCFriendData, String> filterProvider = onCreateFilterProvider();
		return new SCSelectFriendsController(view, vd, filterProvider, selKey);
	}

	@Override
	protected void onControllerPostCreate(ISelectFriendsController mediator) {
		Bundle b = getArguments();
		// Without arguments the controller gets no tag, and an empty tag is skipped as well.
		if (b == null)
			return;

		String tag = b.getString("com.belmevia.sdk.sel_tag");
		if (!Str.isEmpty(tag))
			mediator.setTag(tag);
	}

	protected IFilterProvider<SCFriendData, String> onCreateFilterProvider() {
		// Each call to onCreateFilter builds a new filter from the factory rather than reusing
		// one.
		return new IFilterProvider<SCFriendData, String>() {
			@Override
			public IBaseFilter<SCFriendData, String> onCreateFilter() {
				return SCFriendFilterFactory.create(null, 256);
			}
		};
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent baseEvent) {
		Ln.d("fc_tmp", "SelectContactsFragment.onMediatorEvent() - %s", baseEvent);
		// Only commit events are handled here; all others go to the base fragment.
		switch (baseEvent.getEventType()) {
		case FriendSelectionCommit:
			onSelectionCommitted((SCSelectionCommitEvent) baseEvent);
			break;
		default:
			super.onControllerEvent(baseEvent);
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sc_menu_select_contacts, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_save) {
			// Only triggers the commit; the result is set in onSelectionCommitted when the commit
			// event is received.
			getController().commitSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onSelectionCommitted(SCSelectionCommitEvent event) {
		Intent result = createFriendSelectionResult();
		// The host activity is not finished here.
		getActivity().setResult(Activity.RESULT_OK, result);
	}

	private Intent createFriendSelectionResult() {
		Intent res = new Intent();

		// With a null selection the intent carries no extra; otherwise the set is copied into a
		// String array of the same size under fc_result_selection.
		Set<String> selFriends = SCSelectionManager.instance().getSelection(_selKey);
		Ln.d("fc_tmp", "SelectContactsFragment.createResult() - size: %d", selFriends != null ? selFriends.size() : 0);
		if (selFriends != null) {
			final String[] resultArray = selFriends.toArray(new String[selFriends.size()]);
			res.putExtra("fc_result_selection", resultArray);
		}
		return res;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gives subclasses the key used for both the stored selection and the result.
	 */
	protected String getSelectionKey() {
		return _selKey;
	}
}
