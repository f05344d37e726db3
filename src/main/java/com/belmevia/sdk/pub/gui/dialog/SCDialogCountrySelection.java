/*
 * The constructor loads the country registry when needed and copies its countries into one list.
 * That list backs the adapter as well as the click and search lookups. A row click records the
 * country, marks the choice as made by hand, saves its code when asked, and dismisses. Callers
 * then read the result through getSelection and isItemSelectedByHand.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.cache.adapters.SectionedArrayAdapter;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.phone.number.country.CountryRegistry;
import com.belmevia.sdk.pub.util.SCCountry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a country. Typing scrolls to the first name that starts with the text.
 * forceReload reads the country registry again; storeAsDefault keeps the picked code as the
 * default country.
 */
public class SCDialogCountrySelection extends Dialog {
	private final boolean _storeAsDefault;
	private final ListView _list;
	private final EditText _editSearch;
	private final List<SCCountry> _countries;
	private SCCountry _selection;
	private boolean _selectedByHand = false;

	public SCDialogCountrySelection(Context context, boolean forceReload, boolean storeAsDefault) {
		super(context);
		_storeAsDefault = storeAsDefault;
		// Window features must be requested before setContentView adds content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sc_dialog_area_selection);
		if(forceReload || !CountryRegistry.getInstance().isLoaded()) {
			CountryRegistry.getInstance().load(context);
		}
		_countries = new ArrayList<SCCountry>(CountryRegistry.getInstance().getCountries(context, true));
		_list = (ListView) findViewById(R.id.view_area_selection_list);
		_editSearch = (EditText) findViewById(R.id.view_area_selection_edit_search);
		_list.setAdapter(new SectionedArrayAdapter<SCCountry>(context, android.R.layout.simple_list_item_1, _countries));
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used directly as an index into the country list.
				_selection = _countries.get(position);
				_selectedByHand = true;
				if(_storeAsDefault) {
					// The code is saved as a string under the default-country key before the
					// dialog closes.
					PreferenceUtil.putString(getContext(), getContext().getString(R.string.key_defaultCountryCode), String.valueOf(_selection.getCode()));
				}
				dismiss();
			}
		});
		_editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Case-insensitive prefix search that scrolls to the first match in list order;
				// for example, "ge" stops at the first name starting with "Ge". Empty text matches
				// the first non-null name, and no match leaves the list where it is.
				final String search = s.toString().toLowerCase(Locale.getDefault());
				for(int i = 0; i < _countries.size(); i++) {
					String name = _countries.get(i).getName();
					if(name != null && name.toLowerCase(Locale.getDefault()).startsWith(search)) {
						_list.setSelection(i);
						break;
					}
				}
			}
		});
	}

	public SCCountry getSelection() {
		return _selection;
	}

	/**
	 * A programmatic choice: it clears the by-hand flag, stores the country even when it is not in
	 * the list, and scrolls only when indexOf finds it.
	 */
	public void setSelection(SCCountry country) {
		_selection = country;
		_selectedByHand = false;
		int i = _countries.indexOf(country);
		if(i >= 0) {
			_list.setSelection(i);
		}
	}

	public boolean isItemSelectedByHand() {
		return _selectedByHand;
	}
}
