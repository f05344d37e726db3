/*
 * Shows and edits the settings of one phone line, stored as a NumberData row whose id comes in the
 * fragment arguments. onCreate loads that row, failing hard if the id is missing or the row can't
 * be read, then binds the color and name preferences. Each change to those preferences mutates the
 * shared _data in place, writes the row on a background task and posts a PhoneLineUpdateEvent.
 * onActivityCreated fetches DID details in the background for rows with a non-zero id, then fills
 * the number, tariff and expiry views of the host activity; a row with id zero shows only its
 * number.
 */
package com.tallanix.mobile.android.fragments.pref;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.j256.ormlite.dao.Dao;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.GreetingActivity;
import com.tallanix.mobile.android.activities.RenewDidActivity;
import com.tallanix.mobile.android.core.PhoneNumberFormatter;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.events.PhoneLineUpdateEvent;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.tallanix.mobile.android.util.Str;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class PrefPhoneLineFragment extends PreferenceFragment {

	/**
	 * Holds the SDK's DID info together with a tariff label built off the UI thread, so
	 * onInitChildren only has to assign text.
	 */
	private static class DidInfo {
		public String tariff;
		public SCDidInfo didInfo;
	}
	// D A T A
	private TextView _txtDuration, _txtTariff, _txtNumber;
	/**
	 * Set once in onCreate and not null after it returns; the preference listeners mutate it and
	 * saveAndPostUpdateEvent persists it.
	 */
	private NumberData _data;
	/**
	 * Defaults to -1 when the argument is absent, which onCreate rejects.
	 */
	private int				_lineid;

	// C R E A T O R
	public static PrefPhoneLineFragment create(int lineid) {
		
		final Bundle args = new Bundle();
		// The key must match the one onCreate reads; callers of create(Bundle) must use the same
		// key.
		args.putInt("com.tallanix.mobile.android.PrefPhoneLine.LINE_ID", lineid);
		return create(args);
	}

	public static PrefPhoneLineFragment create(Bundle args) {
		final PrefPhoneLineFragment fragment = new PrefPhoneLineFragment();
		fragment.setArguments(args);
		return fragment;
	}

	// L I F E C Y C L E
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.addPreferencesFromResource(R.xml.sw_pref_phoneline);
		_lineid = getArguments().getInt(
				"com.tallanix.mobile.android.PrefPhoneLine.LINE_ID", -1);

		if (_lineid < 0)
			throw new IllegalArgumentException("line id not found: " + _lineid);

		// Query errors are only printed here; the null check below turns them into a
		// RuntimeException, so the fragment never continues without a row.
		try {
			_data = NumberData.dao().queryForId(_lineid);
			Ln.d("tallanix", "PrefPhoneLineFragment.onCreate() - data: %s", _data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (_data == null) {
			throw new RuntimeException("Unable to query NumberData with id: "
					+ _lineid);
		}

		// Must run after _data is loaded, because it seeds the widgets from the row's color and
		// name.
		onInitPrefs();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		if(_data.getId() != 0){
			new SimpleAsyncTask<DidInfo>(getActivity(), 0, null){
	
				@Override
				protected DidInfo doInBackground(Void... params) {
					// The SDK index is the row id minus one, so row id 3 queries didnum 2.
					final int didnum = _data.getId() - 1;
					Ln.d("tallanix", "PrefPhoneLineFragment.onActivityCreated() - getInfo for didnum: %d...", didnum);
					final SCDidInfo result = SCDidFacade.instance().getInfo(didnum);
					Ln.d("tallanix", "PrefPhoneLineFragment.onActivityCreated() - getInfo for didnum: %d... - done. result: %s", didnum, result);
					
					// No DidInfo is built when the SDK returns nothing, so onInitChildren leaves
					// the tariff and expiry text unset.
					if(result == null)
						return null;

					final DidInfo res = new DidInfo();
					res.didInfo = result;
					// The label is computed here so the formatting stays inside the background
					// work.
					res.tariff = getTariffName(result);
					Ln.d("c2app", "PrefPhoneLineFragment.doInBackground() - tariff: %s", res.tariff);
					return res;
				}
	
				@Override
				protected void onSuccess(DidInfo result) {
					onInitChildren(result);
	
				}
				
			}.execute();
		}else{
			onInitChildren(null);
		}
	}

	/**
	 * Builds a label from the price model: freePeriod 7 gives "7", a space, the free interval unit
	 * lowercased and passed through Str.cap, then " Free Trial". Returns an empty string when info
	 * or its price model is null, or when building the label throws, for example on a null unit
	 * string.
	 */
	public String getTariffName(SCDidInfo info){
		if(info != null && info.getPriceModel() != null)
			try{

				final StringBuilder sb = new StringBuilder();
				SCDidPricingTable.PriceModel pm = info.getPriceModel();
				// Free-trial wording wins whenever freePeriod is positive; otherwise orderPeriod
				// and the order unit are used with " Tariff".
				final boolean isFree = pm.freePeriod > 0;
				Ln.d("c2app", "PrefPhoneLineFragment.getTariffNameSafe() - isFree: %b", isFree);
				if(isFree){
					sb.append(pm.freePeriod);
					sb.append(" ");
					sb.append(Str.cap(pm.intervalUnitFree.toLowerCase()));
					sb.append(" Free Trial");
				}else{
					sb.append(pm.orderPeriod);
					sb.append(" ");
					sb.append(Str.cap(pm.intervalUnitOrder.toLowerCase()));
					sb.append(" Tariff");
				}
				return sb.toString();
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		
			return "";
		
	}
	
	// P R I V A T E
	private void onInitChildren(DidInfo didInfo) {

		Ln.d("tallanix", "PrefPhoneLineFragment.onInitChildren()");

		// The views are looked up in the host activity's layout, not in this fragment's preference
		// list, so that layout must contain these ids or setText will throw.
		_txtNumber = (TextView) this.getActivity().findViewById(R.id.sw_phoneline_details_txt_number);
		_txtTariff = (TextView) this.getActivity().findViewById(R.id.sw_phoneline_details_txt_tariff);
		_txtDuration = (TextView) this.getActivity().findViewById(R.id.sw_phoneline_details_txt_duration);

		_txtNumber.setText(PhoneNumberFormatter.formatNumber(_data.getNumber()));

		// The ISO 8601 expiry is parsed and reformatted as a medium date in the device locale,
		// then placed into the expiry string resource; a parse failure leaves the duration text
		// unchanged.
		if(didInfo != null && !Str.isEmpty(didInfo.didInfo.expiryDate))
			try {
				final String displayString = getString(R.string.sw_line_expiry_date, DateFormat.getDateInstance(
						DateFormat.MEDIUM).format(
						ISO8601Utils.parse(didInfo.didInfo.expiryDate, new ParsePosition(0))
						));

				_txtDuration.setText(displayString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
		// An empty tariff, which getTariffName returns on failure, leaves the existing tariff text
		// in place.
		if(didInfo != null && !Str.isEmpty(didInfo.tariff))
			_txtTariff.setText(didInfo.tariff);
		
	}

	private void onInitPrefs() {
		final ColorPickerPreference pref = (ColorPickerPreference) this
				.findPreference(getString(R.string.sw_pref_key_phoneline_color));
		final EditTextPreference namePref = (EditTextPreference) this
				.findPreference(getString(R.string.sw_pref_key_phoneline_name));
		// Seeds both widgets from the stored row before their change listeners are attached.
		pref.onColorChanged(_data.getColor());
		namePref.setSummary(_data.getName());
		namePref.setText(_data.getName());
		Ln.d("tallanix", "PrefPhoneLineFragment.onInitPrefs() - data: %s, name: %s",
				_data, _data.getName());
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Returning true lets the preference keep the new value as well as the row.
				_data.setColor((Integer) newValue);
				saveAndPostUpdateEvent();
				return true;
			}
		});

		namePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Ln.d("tallanix", "PrefPhoneLineFragment.onPreferenceChange() - data: %s, new name: %s",
						_data, newValue);
				_data.setName((String) newValue);
				saveAndPostUpdateEvent();
				return true;
			}
		});

		final Preference pref_voicemail = this.findPreference(getString(R.string.sw_pref_key_phoneline_edit_voicemail));
		if(pref_voicemail != null){
			Ln.d("c2app", "PrefPhoneLineFragment.onInitPrefs() - lineId: %d", _lineid);
			// Line id 10 has its whole voicemail category removed, as the log message states for
			// the SIM line; every other line opens GreetingActivity when voicemail is clicked.
			if(_lineid == 10){
				Ln.d("c2app", "PrefPhoneLineFragment.onInitPrefs() - this is the SIM line -> remove greeting option");
				final PreferenceCategory pref_cat_voicemail = (PreferenceCategory) this.findPreference(getString(R.string.sw_pref_key_phoneline_cat_voicemail));
				this.getPreferenceScreen().removePreference(pref_cat_voicemail);
			}else{
				pref_voicemail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						final Intent intent = new Intent(getActivity(), GreetingActivity.class);
						// The line id travels under this extra key.
						intent.putExtra("com.tallanix.mobile.android.EnterEmail.LINEID", _lineid);
						startActivity(intent);				
						return true;
					}
				});
			}
		}

	}

	// H E L P E R
	@SuppressWarnings("unused")
	private void onRenewClicked() {

		// Fetches the pricing table, then looks up cached DID info by the line's number; without
		// cached info it reports failure and closes the host activity, otherwise it starts
		// RenewDidActivity with the pricing table, didnum, E.164 number and country.
		new SimpleAsyncTask<SCDidPricingTable>(getActivity(), 0, null) {

			@Override
			protected SCDidPricingTable doInBackground(Void... params) {
				Ln.d("tallanix", "PrefPhoneLineFragment.onRenewClicked()");
				return SCDidFacade.instance()
						.getTarifInfo();
			}

			@Override
			protected void onSuccess(SCDidPricingTable pricingTable) {
				Ln.d("tallanix", "PrefPhoneLineFragment.onRenewClicked() - success: %s", pricingTable);
				final SCDidInfo didInfo = NumberManager.instance().getCachedInfo(_data.getNumber());
				Ln.d("tallanix", "PrefPhoneLineFragment.onRenewClicked() - number: %s, didInfo: %s", _data.getNumber(), didInfo);
				if (didInfo == null) {
					this.onShowFailure();
					getActivity().finish();
					return;
				}

				final SCDidPricingTable.Country country = pricingTable
						.getCountryByName(didInfo.country);
				Ln.d("tallanix", "PrefPhoneLineFragment.onRenewClicked() - county: %s",
						country);
				if (didInfo == null) {
					this.onShowFailure();
					getActivity().finish();

					return;
				}
				
				final Intent intent = new Intent(getActivity(),
						RenewDidActivity.class);
				intent.putExtra("com.tallanix.mobile.android.OrderDid.PRICINGTABLE",
						pricingTable);
				intent.putExtra("com.tallanix.mobile.android.OrderDid.DIDNUM",
						didInfo.didnum);
				intent.putExtra("com.tallanix.mobile.android.OrderDid.NUMBER",
						didInfo.didE164);
				intent.putExtra("com.tallanix.mobile.android.OrderDid.COUNTRY", country);
				getActivity().startActivity(intent);
				// The host activity is closed once renewal starts.
				getActivity().finish();
			}

		}.execute();
	}

	/**
	 * Persists _data and notifies other components on a background task; it is called after each
	 * color or name change.
	 */
	private void saveAndPostUpdateEvent() {

		new SimpleAsyncTask<Boolean>(getActivity(), 0, null) {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// createOrUpdate inserts the row when absent and updates it otherwise; the
					// branches below only log which of these happened.
					final Dao.CreateOrUpdateStatus status = NumberData.dao().createOrUpdate(_data);
					if(status.isCreated())
						Ln.d("fc_tmp", "saveAndPostUpdateEvent - created");
					else if(status.isUpdated())
						Ln.d("fc_tmp", "saveAndPostUpdateEvent - updated");
					else
						Ln.d("fc_tmp", "saveAndPostUpdateEvent - failed");
				} catch (Exception e) {
					// A failed write returns false before the event is posted, so no update event
					// goes out for a row that was not saved.
					Ln.e("fc_err" , "NumberData", e);
					return false;
				}
				
				// The event carries the same _data instance the listeners just changed.
				SCCoreFacade.instance().postEvent(
						new PhoneLineUpdateEvent(_data), false);
				return true;
			}

			@Override
			protected void onSuccess(Boolean result) {
			}
		}.execute();
	}
}
