/*
 * Lets the user pick an area of one country from a long, fast-scrolling list. The constructor
 * inflates the layout, and initChildren starts loading the country's sorted areas on a background
 * task. On success the adapter is built and posted to the list through _handler. Typing in the
 * search field does not filter: it scrolls to the first area whose name starts with the typed
 * text. Tapping a row stores that area and dismisses. Callers read getSelection afterwards, and it
 * stays null if the dialog closed any other way.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.cache.adapters.SectionedArrayAdapter;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SCDialogAreaSelection extends Dialog {
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so this dialog must be built
	 * on the UI thread for SetListAdapter to touch the list there.
	 */
	private final Handler _handler = new Handler();
	private final SCCountry _country;
	private ListView _list;
	private SCArea _selection;
	private SectionedArrayAdapter<SCArea> _adapter;
	private EditText _editSearch;

	public SCDialogAreaSelection(Context context, SCCountry country) {
		super(context);
		_country = country;
		// The title feature is removed before setContentView, because Android rejects
		// requestFeature once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sc_dialog_area_selection);
		getWindow().setBackgroundDrawableResource(R.color.transparent10);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the search field and the
		// list stay visible together.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initChildren();
	}

	private void fillList() {

		new SimpleAsyncTask<SCArea[]>(getContext()) {
			@Override
			protected SCArea[] doInBackground(Void... params) {
				// Sorting runs off the UI thread. The resulting order sets the positions that both
				// the search and the click handler rely on.
				return _country.getSortedAreas();
			}

			@Override
			protected void onSuccess(SCArea[] areas) {
				_adapter = new SectionedArrayAdapter<SCArea>(getContext(), 
						android.R.layout.simple_list_item_1, 
						Arrays.asList(areas));
				// The adapter reaches the list only when the posted runnable runs on the handler's
				// thread.
				_handler.post( new SetListAdapter(_adapter));
			}

		}.execute();

	}
	/**
	 * Does a linear, case-insensitive prefix search in the default locale. For example, typing
	 * "ber" selects the index of "Berlin". Because every name starts with "", clearing the field
	 * jumps to the first area with a non-empty name.
	 */
	private synchronized void handleSearchChanged() {
		// Until loading finishes, typing has no effect.
		if(_adapter == null)
			return;
		List<SCArea> res = _adapter.getItems(); 
		if(res == null)
			return;
		final String search = _editSearch.getText().toString();
		for(int i = 0; i < res.size(); i++) {
			SCArea area = res.get(i);
			// Areas with a null or empty name are skipped, so they can never be selected by a
			// search.
			if(StringUtil2.isEmpty(area.getName()))
				continue;
			final String lower = area.getName().toLowerCase(Locale.getDefault());
			if(lower.startsWith(search.toLowerCase(Locale.getDefault()))) {
				_list.setSelection(i);
				break;
			}
		}
		
	}
	private void initActionListeners() {
		_list.setOnItemClickListener(new OnItemClickedListener());
		_editSearch.addTextChangedListener(new OnSearchChangedListener());
	}

	private void initChildren() {
		_list = (ListView) findViewById(R.id.view_area_selection_list);
		_list.setFastScrollEnabled(true);
		_editSearch = (EditText) findViewById(R.id.view_area_selection_edit_search);
		// Loading starts before the listeners are attached. Both listeners check _adapter for
		// null, because results may arrive later.
		fillList();
		initActionListeners();
	}

	private class OnItemClickedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if(_adapter == null)
				return;
			
			_selection = _adapter.getItem(position);
			dismiss();

		}

	}

	public SCArea getSelection() {
		return _selection;
	}

	private class SetListAdapter implements Runnable {
		private final ListAdapter _adapter;
		

		public SetListAdapter(ListAdapter adapter) {
			super();
			_adapter = adapter;
		}

		@Override
		public void run() {
			// This assigns the class's inner _adapter, which shadows the dialog's field of the
			// same name.
			_list.setAdapter(_adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Giving focus to the list means the search field does not start out focused.
		_list.requestFocus();
	}
	
	private class OnSearchChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The search runs after each completed edit. The other two TextWatcher callbacks are
			// intentionally empty.
			handleSearchChanged();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

}
