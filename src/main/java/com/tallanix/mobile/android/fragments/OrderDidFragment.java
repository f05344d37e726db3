/*
 * Walks the user through picking and ordering a phone number in three chained spinners: line
 * purpose, then country, then area code. Purposes load in the background from a remote file, with
 * a bundled string array used instead on failure. Choosing a purpose builds the country list from
 * the pricing table. Choosing a country builds the area codes. Choosing an area code reserves a
 * number through SCDidFacade and shows it. The order button either opens plan selection or orders
 * the shown number, updates the profile and opens CongratsActivity. Every background task goes
 * through one AsyncTaskHandler, which cancels them all in onDestroy.
 */
package com.tallanix.mobile.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.events.pub.SCFlurryEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.viewbinder.SCViewBinder;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.CongratsActivity;
import com.tallanix.mobile.android.common.EmailAndToken;
import com.tallanix.mobile.android.core.PhoneNumberFormatter;
import com.tallanix.mobile.android.ui.custom.SpinnerHintAdapter;
import com.tallanix.mobile.android.util.AuthUtil;
import com.tallanix.mobile.android.util.FragmentUtil;
import com.tallanix.mobile.android.util.RemoteFileUtil;
import com.tallanix.mobile.android.util.Str;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDidFragment extends Fragment {

    /**
     * Spinner item wrapping a pricing-table country so the spinner shows readable text. The copy
     * constructor shares the source's providers reference rather than copying the list.
     */
    private static class CountryToString extends SCDidPricingTable.Country implements Serializable {
        public CountryToString(SCDidPricingTable.Country src) {
            this(src.name, src.countryCode);
            this.providers = src.providers;
        }

        public CountryToString(String name, String iso) {
            super(name, iso);
        }

        public CountryToString(String name, int iso) {
            super(name, iso);
        }

        /**
         * Entries with an empty or "+0" country code display just their name. All others show the
         * code, a dash and the full name resolved against the SDK context.
         */
        @Override
        public String toString() {
            return Str.isEmpty(countryCode) || "+0".equals(countryCode) ? name : countryCode + " - " + getFullName(C2CallSdk.context());
        }
    }

    /**
     * Spinner item for an area code. A negative value paired with text marks the trailing hint
     * entry.
     */
    private static class AreaCode {
        private int _value;
        private String _defString;

        public AreaCode(int code) {
            this(code, null);
        }

        public AreaCode(int code, String defString) {
            _value = code;
            _defString = defString;
        }

        public int value() {
            return _value;
        }

        /**
         * Only the hint entry (text set and value below zero) shows its own text. Every other
         * entry renders as the sw_orderdid_placeholder_mobile_number string rather than its
         * numeric value.
         */
        @Override
        public String toString() {
            return _defString != null  && _value < 0 ? _defString : C2CallSdk.context().getString(R.string.sw_orderdid_placeholder_mobile_number);
        }
    }

    /**
     * Number of reservations kept per country and area selection. After that, the next button
     * cycles through them instead of reserving more.
     */
    private static final int MAX_RESERVED = 3;

    /**
     * Wraps the pricing table in an argument bundle under the key onCreate reads. The optional
     * plan, didnum and layout keys are left unset here.
     */
    public static OrderDidFragment create(SCDidPricingTable pricingTable) {
        final Bundle args = new Bundle();
        args.putSerializable("com.tallanix.mobile.android.OrderDid.PRICINGTABLE", pricingTable);
        return OrderDidFragment.create(args);
    }

    public static OrderDidFragment create(Bundle args) {
        final OrderDidFragment fragment = new OrderDidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SCBindView(R.id.sw_orderdid_spinner_line_purpose)
    private Spinner _spinnerPurpose;

    @SCBindView(R.id.sw_orderdid_spinner_country)
    private Spinner _spinnerCountry;

    @SCBindView(R.id.sw_orderdid_spinner_area)
    private Spinner _spinnerArea;

    @SCBindView(R.id.sw_orderdid_container_number)
    private ViewGroup _containerNumber;

    @SCBindView(R.id.sw_orderdid_number)
    private TextView _textNumber;

    /**
     * Required argument, checked in onCreate. Supplies the country list and is passed on to plan
     * selection.
     */
    private SCDidPricingTable _pricingTable;

    private SCDidPricingTable.Country _selectedCountry;
    /**
     * Area code last picked in the area spinner. It keeps its default 0 until a real entry is
     * chosen.
     */
    private int _selectedAreaCode;

    /**
     * Numbers reserved for the current country and area. It is cleared on each area selection and
     * appended to by each successful reservation task.
     */
    private List<String> _reservedNumbers = new ArrayList<>();
    /**
     * Number currently displayed, and the one that gets ordered. It is null or empty when nothing
     * is shown.
     */
    private String _reservedNumber;

    private EmailAndToken _googleAuthData;
    private String _selectedPurpose;

    private AsyncTaskHandler _taskHandler = new AsyncTaskHandler();

    /**
     * Optional plan argument. When empty, the order button switches to plan selection instead of
     * ordering.
     */
    private String _plan;

    /**
     * Taken from the DIDNUM argument, defaulting to -1 when absent. Used only in the event data
     * and when handing over to plan selection.
     */
    private int _didnum;

    /**
     * Index of the next stored reservation to show once MAX_RESERVED is reached.
     */
    private int _reservedPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pricing table is mandatory and must contain countries; the Validate calls below
        // reject anything else. The plan may be null.
        _pricingTable = (SCDidPricingTable)getArguments().getSerializable("com.tallanix.mobile.android.OrderDid.PRICINGTABLE");
        _plan = getArguments().getString("com.tallanix.mobile.android.OrderDid.PLAN");
        _didnum = getArguments().getInt("com.tallanix.mobile.android.OrderDid.DIDNUM", -1);

        Validate.notNull(_pricingTable, "Arglument com.tallanix.mobile.android.OrderDid.PRICINGTABLE must not be null");
        Validate.notNull(_pricingTable.countries, "There are no countries in the provided pricing table");
    }

    @Override
    public void onDestroy() {
        // Cancels pending purpose, reservation and order tasks so none delivers results after the
        // fragment is destroyed.
        _taskHandler.cancelAll();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout can be replaced through the LAYOUT argument, and app_order_free_did is used
        // otherwise. Binding must run before onInitChildren, which uses the bound spinner fields.
        final int resId = getArguments().getInt("com.tallanix.mobile.android.OrderDid.LAYOUT", R.layout.app_order_free_did);
        final View v = inflater.inflate(resId, container, false);
        new SCViewBinder().bind(v, this);
        onInitChildren(v);
        onInitActionListeners(v);
        return v;
    }

    /**
     * Country and area spinners start disabled and show only their hints. The purpose listener is
     * what enables the country spinner later.
     */
    protected void onInitChildren(View v) {
        onInitLinePurposes();

        _spinnerCountry.setEnabled(false);
        _spinnerArea.setEnabled(false);

        setSpinnerHint(_spinnerCountry, R.string.sw_orderdid_hint_country);
        setSpinnerHint(_spinnerArea, R.string.sw_orderdid_hint_areacode);

    }

    /**
     * Reserves another number for the current selection, or shows the next stored one once
     * MAX_RESERVED is reached.
     */
    @SCBindOnClick(R.id.sw_orderdid_button_next)
    private void onNextNumberClicked(View v) {
        reserveNewNumber(_selectedCountry, _selectedAreaCode);
    }

    /**
     * Fills a spinner with a single hint entry and selects position getCount(), the same position
     * the item listeners treat as "no choice".
     */
    private void setSpinnerHint(Spinner spinner, int textId) {
        final SpinnerHintAdapter adapter = new SpinnerHintAdapter(getActivity(), Arrays.asList(getString(textId)));
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getCount());
    }

    /**
     * Fetches purposes as lines of a remote file in the background. On failure, the bundled array
     * is shown instead, so the spinner is populated in both outcomes.
     */
    private void onInitLinePurposes() {

        final SimpleAsyncTask<String[]> task = new SimpleAsyncTask<String[]>(getActivity(), 0L, null, null) {
            @Override
            protected String[] doInBackground(Void... p) {
                final int resId = R.string.sw_line_purpose_url;
                // Fetch with a timeout argument of 30 * 1000.
                final String[] urlResult = RemoteFileUtil.getFileLines(resId, 30 * 1000, null);
                // An empty array is reported the same way as a missing result.
                return (urlResult != null && urlResult.length != 0 ? urlResult : null);
            }

            @Override
            protected void onSuccess(String[] purposes) {
                Ln.d("c2app", "OrderDidFragment.onSuccess() - purposes: %s", Arrays.toString(purposes));

                onInitLinePurposeSpinner(purposes);
            }
            @Override
            protected void onFailure() {
                Ln.d("c2app", "OrderDidFragment.onFailure() - fall back to hard-coded purposes");
                final String[] purposes = getResources().getStringArray(R.array.sw_orderdid_line_purposes);
                onInitLinePurposeSpinner(purposes);

            }
        };

        _taskHandler.add("getLinePurposes", task).execute();
    }

    /**
     * The hint is appended after the purposes, and the spinner starts on position getCount(). The
     * listener ignores that same position, so the initial hint never counts as a selection.
     */
    private void onInitLinePurposeSpinner(String[] purposes) {

        List<String> items = new ArrayList<>();

        String itemHint = getString(R.string.sw_orderdid_hint_purpose);
        items.addAll(Arrays.asList(purposes));
        items.add(itemHint);

        final SpinnerHintAdapter adapter = new SpinnerHintAdapter(getActivity(), items);
        _spinnerPurpose.setAdapter(adapter);
        _spinnerPurpose.setSelection(adapter.getCount());
        _spinnerPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to getCount() is the hint position set above; ignoring it keeps
                // the country spinner locked until a real purpose is chosen.
                if(position == parent.getCount()) {
                    return;
                }
                else {
                    _selectedPurpose = (String)parent.getItemAtPosition(position);
                    Ln.d("tallanix", "OrderDidFragment.onItemSelected() - selected purpose: %s", _selectedPurpose);

                    // Each real purpose choice rebuilds the country list from scratch, resetting
                    // the country spinner to its hint.
                    _spinnerCountry.setEnabled(true);
                    onInitCountrySpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds one CountryToString per pricing-table country and appends a hint entry created with
     * code 0. The hint is preselected in the same way as for purposes.
     */
    private void onInitCountrySpinner() {
        List<CountryToString> list = new ArrayList<>();
        for(SCDidPricingTable.Country c : _pricingTable.countries) {
            CountryToString ctos = new CountryToString(c);
            list.add(ctos);

            Ln.d("tallanix", "OrderDidFragment.onInitCountrySpinner() - added country: %s (%s)", ctos.name, ctos.getFullName(getActivity()));
        }

        String hint = getString(R.string.sw_orderdid_hint_country);
        list.add(new CountryToString(hint, 0));

        final SpinnerHintAdapter adapter = new SpinnerHintAdapter(getActivity(), list);
        _spinnerCountry.setAdapter(adapter);
        _spinnerCountry.setSelection(adapter.getCount());
        _spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == parent.getCount()) {
                    return;
                }
                else {
                    // The cast to the base Country type works because every item is a
                    // CountryToString.
                    _selectedCountry = (SCDidPricingTable.Country)parent.getItemAtPosition(position);

                    Ln.d("tallanix", "OrderDidFragment.onItemSelected() - selected country: %s (%s)"
                            , _selectedCountry.name, _selectedCountry);
                    _spinnerArea.setEnabled(true);
                    // A new country rebuilds the area list and hides any displayed number.
                    // Reserving only starts once an area is chosen.
                    onInitAreaCodeSpinner(_selectedCountry);
                    setReservedNumber(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * An empty area list disables the spinner, leaving only the hint entry. Example: codes [30]
     * give [30, hint] and are preselected, while [30, 40] give [30, 40, hint] and show the hint.
     */
    private void onInitAreaCodeSpinner(SCDidPricingTable.Country country) {
        Validate.notNull(country, "country must not be null");
        final List<Integer> areaList = country.getAllAreaCodes();
        if(areaList.size() == 0) {
            Ln.w("tallanix", "* * * Warning: OrderDidFragment.onInitAreaCodeSpinner() - no area codes for country: %s", country);
            _spinnerArea.setEnabled(false);
        }
        else {
            _spinnerArea.setEnabled(true);
        }

        List<AreaCode> list = new ArrayList<>();

        for(Integer code : areaList) {
            AreaCode areaCode = new AreaCode(code);
            list.add(areaCode);
        }

        Ln.d("tallanix", "OrderDidFragment.onInitAreaCodeSpinner() - area codes: %d", list.size());

        // A single area code is preselected, otherwise the hint is shown
        final boolean selectFirst = list.size() == 1;
        list.add(new AreaCode(-1, getString(R.string.sw_orderdid_hint_areacode)));

        SpinnerHintAdapter adapter = new SpinnerHintAdapter(getActivity(), list);
        _spinnerArea.setAdapter(adapter);

        // The listener is attached before setSelection below, so a preselected single area code
        // reaches onSelectionChanged and triggers a reservation without user input.
        _spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Ln.d("tallanix", "OrderDidFragment.onItemSelected() - position: %d / %d", position, parent.getCount());
                if(position == parent.getCount()) {
                    return;
                }
                else {
                    _selectedAreaCode = ((AreaCode) parent.getItemAtPosition(position)).value();

                    Ln.d("tallanix", "OrderDidFragment.onItemSelected() - selected area: %s", _selectedAreaCode);

                    // Reads _selectedCountry rather than a captured country, so it uses whatever
                    // country is selected at the moment the area changes.
                    onSelectionChanged(_selectedCountry, _selectedAreaCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(selectFirst) {
            _spinnerArea.setSelection(0);
        }
        else {
            _spinnerArea.setSelection(adapter.getCount());
        }
    }

    /**
     * Empty hook called by onCreateView with the inflated root, after the children are
     * initialized.
     */
    protected void onInitActionListeners(View v) {
    }

    /**
     * A new area choice discards numbers reserved for the previous selection before reserving one
     * for the new selection.
     */
    private void onSelectionChanged(SCDidPricingTable.Country country, int areaCode) {
        Ln.d("tallanix", "OrderDidFragment.onSelectionChanged() - country: %s, area: %d", country.countryCode, areaCode);

        _reservedNumbers.clear();
        reserveNewNumber(country, areaCode);
    }

    /**
     * Below MAX_RESERVED, each call starts a reservation task, and its success appends the number
     * and shows it. Example with three stored numbers and _reservedPos 2: number 2 is shown and
     * the position wraps to (2 + 1) % 3 = 0.
     */
    private void reserveNewNumber(SCDidPricingTable.Country country, int areaCode) {

        // Once enough numbers are reserved, cycle through them instead of reserving more
        if(_reservedNumbers.size() >= MAX_RESERVED) {
            final String nr = _reservedNumbers.get(_reservedPos);
            _reservedPos = (_reservedPos + 1) % _reservedNumbers.size();
            setReservedNumber(nr);
            return;
        }

        SimpleAsyncTask<String> task = new SimpleAsyncTask<String>(getActivity(), 0L, null) {
            @Override
            protected String doInBackground(Void... p) {
                Ln.d("tallanix", "OrderDidFragment.reserveNewNumber() - doInBackground...");
                // Runs on the background thread. When no email and token are available, the
                // reservation is requested with a null token.
                _googleAuthData = AuthUtil.queryEmailAndToken(getActivity(), null);
                final String token = _googleAuthData != null ? _googleAuthData.getToken() : null;
                // The area code is sent as text, e.g. 30 becomes "30".
                final String pin = SCDidFacade.instance().reserveNumber(country.countryCode, "" + areaCode, token);
                Ln.d("tallanix", "OrderDidFragment.reserveNewNumber() - doInBackground... - done. number: %s", pin);
                return pin;
            }

            @Override
            protected void onSuccess(String pin) {
                Ln.d("tallanix", "OrderDidFragment.onSuccess() - reserved number: %s", pin);
                _reservedNumbers.add(pin);
                setReservedNumber(pin);
            }
        };

        _taskHandler.add("reserveNumber", task).execute();

    }

    /**
     * Null or empty hides the number container and clears the text. Any other value is shown
     * through PhoneNumberFormatter.
     */
    private void setReservedNumber(String nr) {
        _reservedNumber = nr;
        if(Str.isEmpty(nr)) {
            _textNumber.setText("");
            _containerNumber.setVisibility(View.GONE);
        }
        else {
            final String formatted = PhoneNumberFormatter.formatNumber(nr);
            _textNumber.setText(formatted);
            _containerNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when no country is chosen, and the caller then posts nothing. _didnum is
     * clamped so that a missing argument (-1) is reported as "0". The event name appends the
     * purpose, e.g. "SWYLinePurpose-" plus the selected purpose text.
     */
    protected SCFlurryEvent createFlurryEvent() {
        if(_selectedCountry == null) {
            Ln.w("c2app", "* * * Warning: OrderDidFragment.createFlurryEvent() - no country selected!");
            return null;
        }
        final Map<String, String> data = new HashMap<>();
        data.put("number", _reservedNumber);
        data.put("areacode", "" + _selectedAreaCode);
        data.put("countrycode", "" + _selectedCountry.countryCode);
        data.put("didnum", "" + Math.max(0, _didnum));
        data.put("purpose", _selectedPurpose);
        String eventName = "SWYLinePurpose-" + _selectedPurpose;
        return new SCFlurryEvent(eventName, data);
    }

    /**
     * Runs inside the order task. Any exception is caught and printed, so a failed event does not
     * abort the profile update that follows.
     */
    private void postFlurryEvent() {
        Ln.d("c2app", "OrderDidFragment.postFlurryEvent()");
        try {
            SCFlurryEvent ev = createFlurryEvent();
            if (ev != null) {
                SCCoreFacade.instance().postEvent(ev, false);
            }
        }
        catch (Exception xcpt) {
            xcpt.printStackTrace();
        }
    }

    @SCBindOnClick(R.id.sw_orderdid_button_order)
    private void onOrderClicked(View v) {
        Ln.d("tallanix", "OrderDidFragment.orderNumber() - number: %s, tarif: %s", _reservedNumber, _plan);
        if(Str.isEmpty(_reservedNumber)) {
            return;
        }
        if(Str.isEmpty(_plan)) {
            onSelectPlan();
            return ;
        }

        SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getActivity(), 0L, null) {
            @Override
            protected Boolean doInBackground(Void... p) {
                Ln.d("tallanix", "OrderDidFragment.orderNumber() - doInBackground...");
                _googleAuthData = AuthUtil.queryEmailAndToken(getActivity(), null);
                final String token = _googleAuthData != null ? _googleAuthData.getToken() : null;
                final int didnum = 0;
                // The order call passes didnum 0 and the country's name, not its code; a result of
                // 0 means success.
                final int result = SCDidFacade.instance().orderReservedNumber(didnum, _selectedCountry.name, _reservedNumber, _plan, null, token);
                boolean bResult = result == 0;
                // Only after a successful order: post the event, replace SWY_FREE_TRIAL_STARTED
                // with SWY_FREE_TRIAL=YES in the profile, then refresh credit. A missing profile
                // returns false before any of the later steps run.
                if(bResult) {
                    postFlurryEvent();
                    Ln.d("tallanix", "OrderDidFragment.doInBackground() - remove SWY_FREE_TRIAL_STARTED from profile...");
                    SCProfile profile = SCProfileHandler.instance().getProfile();
                    if(profile == null) {
                        Ln.w("tallanix", "* * * Warning: OrderDidFragment.doInBackground() - - unable to get profile");
                        return false;
                    }

                    profile.removeUserData("SWY_FREE_TRIAL_STARTED");
                    profile.setUserData("SWY_FREE_TRIAL", "YES", false);
                    // The profile update result is ANDed in, so the task reports true only when
                    // both the order and the profile update succeeded.
                    bResult &= SCCoreFacade.instance().updateProfile(profile);
                    Ln.d("tallanix", "OrderDidFragment.doInBackground() - remove SWY_FREE_TRIAL_STARTED from profile... - done, success: %b", bResult);
                    if(!bResult) {
                        Ln.w("tallanix", "* * * Warning: OrderDidFragment.doInBackground() - updating profile failed");
                    }
                    SCCoreFacade.instance().updateCredit();
                }
                Ln.d("tallanix", "OrderDidFragment.orderNumber() - doInBackground... - done. didnum: %d, country: %s, number: %s, result: %d"
                        , didnum, _selectedCountry.name, _reservedNumber, result);
                return bResult;
            }

            @Override
            protected void onSuccess(Boolean res) {
                Ln.d("tallanix", "OrderDidFragment.onSuccess() - reserved number: %s", _reservedNumber);
                SCCoreFacade.instance().updateProfile();
                final Intent intent = new Intent(getActivity(), CongratsActivity.class);
                intent.putExtra("com.tallanix.mobile.android.congrats.NUMBER", _reservedNumber);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        };

        _taskHandler.add("orderDid", task).execute();

    }

    /**
     * Replaces this fragment in android.R.id.content with plan selection, passing the pricing
     * table, displayed number, didnum and current selections.
     */
    private void onSelectPlan() {
        Ln.d("tallanix", "OrderDidFragment.onSelectPlan()");
        FragmentUtil.switchFragment(this, OrderDidSelectPlanFragment.create(_pricingTable, _reservedNumber, _didnum, _selectedCountry, _selectedAreaCode, _selectedPurpose), android.R.id.content);
    }

    private void onInitSkuDetails() {
    }
}
