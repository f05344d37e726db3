/*
 * Builds the main settings screen from the sw_pref_main XML and wires click handlers for balance,
 * sign-out, profile, numbers, help and about entries. It also removes the debug sub-screen. It
 * subscribes to the SDK event bus on creation and unsubscribes in onDestroy; between those calls,
 * credit updates rewrite the balance summary and help notifications update a badge. It also logs
 * the current user into Beacon when an email is known and pushes user attributes through
 * MelviNiaWrapper. onInitPrefs runs twice, once after the XML is inflated and again in
 * onActivityCreated, so each handler is simply set anew.
 */
package com.tallanix.mobile.android.fragments.pref;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.melvinia.beacon.Beacon;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.AboutActivity;
import com.tallanix.mobile.android.activities.NumberManagerActivity;
import com.tallanix.mobile.android.activities.WebViewActivity;
import com.tallanix.mobile.android.core.MelviNiaWrapper;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.db.NumberDataManager;
import com.tallanix.mobile.android.events.HelpShitNotificationEvent;
import com.tallanix.mobile.android.thirdparty.AppViewBadger;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.tallanix.mobile.android.util.ServiceUtil;
import com.tallanix.mobile.android.util.Str;

import java.net.URLEncoder;
import java.util.List;

public class PrefMainFragment extends PreferenceFragmentCompat {
	//---------------------------------------------
	// Members
	//---------------------------------------------
	private Preference _prefCurrentCredit;
	private Preference _prefHelp;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Inflation must come first, because onInitPrefs looks up entries by key in the resulting
    // screen.
    setPreferencesFromResource(R.xml.sw_pref_main, rootKey);
    onInitPrefs();
    // Paired with the unsubscribe in onDestroy, so both onEvent callbacks are live only between
    // these two points.
    SCCoreFacade.instance().subscribe(this);

    initMelviNiaBeacon();
  }

	@Override
	public void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu removes all items from the options menu while this fragment supplies
		// it.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundColor(getResources().getColor(android.R.color.white));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Second pass over the same screen: every click listener is set again, replacing the one
		// from onCreatePreferences.
		onInitPrefs();
	}
	
	//---------------------------------------------
	// Private methods
	//---------------------------------------------
	private void onInitPrefs(){

		initDebugPrefs();

		// The account category must exist in sw_pref_main; its balance entry is looked up inside
		// it rather than on the whole screen.
		final PreferenceCategory prefCatAccount = (PreferenceCategory)getPreferenceScreen().findPreference("key_category_account");

		_prefCurrentCredit = prefCatAccount.findPreference(getString(R.string.pref_current_balance));
		if(_prefCurrentCredit != null) {
			final SCProfile user = SCProfileHandler.instance().getProfile();
			//Hide balance info for company accounts
			if(user != null && user.getUserData("C2Company") != null && prefCatAccount != null){
				prefCatAccount.removePreference(_prefCurrentCredit);
			}
			else {
				_prefCurrentCredit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						
						return true;
					}
				});	
			}
		}

		// The sign-out, my-account, my-numbers, help and about keys must all exist in the XML,
		// since each lookup result is used without a null check.
		final Preference prefSignOut = findPreference(getString(R.string.pref_signout));
		prefSignOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ServiceUtil.logout(getActivity());
				return true;
			}
		});

		final Preference prefEdit = findPreference(getString(R.string.pref_my_account));
		prefEdit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the SDK profile editor with the sc_edit_profile layout, started as a
				// separate Activity.
				C2CallSdk.startControl().openProfile(getActivity(), null, R.layout.sc_edit_profile, StartType.Activity);
				return true;
			}
		});

        findPreference(getString(R.string.pref_my_numbers)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), NumberManagerActivity.class);
                startActivity(i);
                return true;
            }
        });

		_prefHelp = findPreference(getString(R.string.pref_help));
		_prefHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				MelviNiaWrapper.Companion.openBeaconScreen(getActivity());
				return true;
			}
		});

		
		final Preference prefAbout = findPreference(getString(R.string.pref_about));
		prefAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getActivity(), AboutActivity.class));
				return true;
			}
		});
	}

	/**
	 * Builds the help URL by filling the sw_url_help format string with six values; when there is
	 * no profile, email, mobile and identity stay empty.
	 */
	private String createFeedbackUrl() {
		String email = "";
		String mobile = "";
		String identity = "";
		String tallanixNumbers = "";
		String osVersion = "";
		String deviceModel = "";


		SCProfile user = SCProfileHandler.instance().getProfile();
		if(user != null) {
			email = Str.toSafeString(user.getEmail());
			mobile = Str.toSafeString(user.getOwnNumber());
			identity = Str.toSafeString(user.getId());
		}

		tallanixNumbers = Str.toSafeString(getTallanixNumbersAsString());
		// For example, SDK level 33 gives "Android_33".
		osVersion = "Android_" +  Build.VERSION.SDK_INT;
		deviceModel = Str.toSafeString(DeviceExtra.getDeviceName());

		// Each value is URL-encoded as UTF-8 before insertion; if encoding throws, the values
		// already encoded stay encoded and the rest are used as they are.
		try {
			email = URLEncoder.encode(email, "utf-8");
			mobile = URLEncoder.encode(mobile, "utf-8");
			tallanixNumbers = URLEncoder.encode(tallanixNumbers, "utf-8");
			osVersion = URLEncoder.encode(osVersion, "utf-8");
			deviceModel = URLEncoder.encode(deviceModel, "utf-8");
			identity = URLEncoder.encode(identity, "utf-8");

		} catch(Exception ex) {
			ex.printStackTrace();
		}



		// Argument order must match the placeholders in sw_url_help: email, mobile, numbers, OS,
		// device model, identity.
		return getString(R.string.sw_url_help, email, mobile, tallanixNumbers, osVersion, deviceModel, identity);
	}

    /**
     * Joins the stored numbers with commas, skipping entries whose id is 0 or whose number is
     * empty. For example, (id 0, "111"), (5, "222"), (7, "333") gives "222,333". A null list or
     * any exception gives "".
     */
    private String getTallanixNumbersAsString() {
	    try {
            final List<NumberData> numbers = NumberDataManager.getSortedNumbers();
            if (numbers == null) {
                Ln.w("swtch", "* * * Warning: PrefMainFragment.getTallanixNumbersAsString() - numbers list is null!");
                return "";
            }
            int i = 0;
            StringBuilder builder = new StringBuilder();
            for (NumberData number : numbers) {
                if (number.getId().intValue() != 0 && !Str.isEmpty(number.getNumber())) {
                    // i counts only appended numbers, so a comma goes before every kept number
                    // except the first.
                    if (i++ > 0) {
                        builder.append(",");
                    }
                    builder.append(number.getNumber());
                }
            }
            return builder.toString();
        } catch(Exception ex){
	        ex.printStackTrace();

        }
        return "";
    }

	private void initDebugPrefs() {

		try {
			// Lookup by the debug screen key; when it is absent the method returns without
			// changing anything.
			final PreferenceScreen prefScreen = ((PreferenceScreen)findPreference(this.getString(R.string.key_screen_debug)));
			if(prefScreen == null)
				return;

			getPreferenceScreen().removePreference(prefScreen);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts WebViewActivity, passing the URL and title as extras under these two keys.
	 */
	private void openWebActivity(String title, String url) {
		Intent i = new Intent(getActivity(), WebViewActivity.class);
		i.putExtra("com.tallanix.mobile.android.WebView.URL", url);
		i.putExtra("com.tallanix.mobile.android.WebView.TITLE", title);
		startActivity(i);
	}

	/**
	 * Delivered on the main thread, so the summary can be set directly; it shows the event value's
	 * string form.
	 */
	@SCEventCallback(isSticky = true, threadMode = SCThreadMode.MainThread)
	private void onEvent(SCCreditUpdateEvent evt) {
		Ln.d("tallanix", "PrefMainFragment.onEvent() - evt: %s", evt);
		if(_prefCurrentCredit != null) {
			_prefCurrentCredit.setSummary(evt.getValue().toString());
		}
	}

	/**
	 * Also delivered on the main thread; the handler passes the event's new-message count to
	 * AppViewBadger.
	 */
	@SCEventCallback(isSticky = true, threadMode = SCThreadMode.MainThread)
	private void onEvent(HelpShitNotificationEvent evt) {

		// The badge view is looked up in the host activity's view hierarchy, not in this
		// fragment's preference list.
		final TextView test = (TextView)getActivity().findViewById(R.id.sw_preference_help_badge);
		Ln.d("tallanix", "PrefMainFragment.onEvent() - evt: %s, test: %s", evt, test);

		AppViewBadger.instance().setBadge(test, evt.getNewMessageCount());
	}

	/**
	 * Logs into Beacon only when the profile has a non-empty email. The display name is the first
	 * name, a space and the last name, with a null last name turned into a safe string. User
	 * attributes are added whether or not the login ran.
	 */
	private void initMelviNiaBeacon() {
		// Init beacon

		SCProfile user = SCProfileHandler.instance().getProfile();
		String email = "";
		String name = "";
		if(user != null) {
			email = user.getEmail();
			String lastName = Str.toSafeString(user.getLastName());
            name = user.getFirstName() + " " + lastName;

		}

		if(!Str.isEmpty(email)) {
			Beacon.login(email, name);
		}
		MelviNiaWrapper.Companion.addUserAttributesAndFieldData(getActivity());
	}
}
