/*
 * Builds the app's profile screen on top of the SDK's profile fragment, adding a quality-check
 * switch, a tunnel switch, a credit button and birthday and gender editors. After the superclass
 * inflates the layout, the binder wires annotated fields and handlers, then views are looked up
 * and listeners attached. Birthday and gender are read from and written to the profile held by the
 * controller, and refreshed once that controller exists. The fragment is subscribed to the core
 * event bus from activity creation until destroy, which is how credit updates reach the credit
 * button.
 */
package com.tallanix.mobile.android.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCConfig;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.SCProfileFragment;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.belmevia.sdk.pub.viewbinder.SCViewBinder;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnCheckedChange;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.PrefAddCreditActivity;
import com.tallanix.mobile.android.core.Pref;
import com.tallanix.mobile.android.util.Str;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ProfileFragment extends SCProfileFragment {
	@SCBindView(R.id.app_profile_switch_quality_check)
	private Switch _switchQualityCheck;
	private View _btnCredit;
	private View _rowCredit, _rowOwnNumber;

	private View _btnBirthday;
	private TextView _txtBirthday;
	private Switch _switchGender;

	/**
	 * Locale-dependent short date format used to show the stored birthday.
	 */
	private final DateFormat __formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	/**
	 * True only between a programmatic setChecked on the quality-check switch and the change
	 * callback it fires, so that callback can tell it apart from a user tap.
	 */
	private boolean _checkFlag = false;

	/**
	 * The layout id is stored in the fragment arguments rather than a field, so it survives
	 * fragment recreation by the framework.
	 */
	public static ProfileFragment create(final int layout){
		Bundle savedInstanceState = new Bundle();
		savedInstanceState.putInt("com.belmevia.sdk.layout", layout);

		final ProfileFragment f = new ProfileFragment();
		f.setArguments(savedInstanceState);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Binding must run before onInitChildren, which reads the bound quality-check switch, and
		// onInitActionListners needs the views that onInitChildren looks up.
		new SCViewBinder().bind(v, this);
		this.onInitChildren(v);
		this.onInitActionListners();

		Switch tunnelswitch = (Switch) v.findViewById(R.id.tunnelSwitch);
		// The saved value is applied before the listener is attached, so this initial setChecked
		// does not write back to the config.
		tunnelswitch.setChecked(SCConfig.global().getForceTunnelConnection());
		tunnelswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				SCConfig.global().setForceTunnelConnection(checked);
			}
		});
		return v;
	}

	@Override
	public void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	@SCBindOnCheckedChange(R.id.app_profile_switch_quality_check)
	private void onQualityCheckChanged(CompoundButton btn, final boolean checked){
		// Logs both the new state and the flag to show whether this change came from code or from
		// the user.
		Ln.d("c2app", "ProfileFragment.onQualityCheckChanged() - isChecked: %b, checkFlag: %b", checked, _checkFlag);

		// A change made by startProgramticallyCheck only clears the flag
		if(_checkFlag){
			commitProgramaticallyCheck(btn);
			return;
		}
		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sw_dlg_qualitycheck_title)
				.setMessage(R.string.sw_dlg_qualitycheck_text)
				.setNegativeButton(R.string.sw_dlg_qualitycheck_btn_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				})
				.setPositiveButton(R.string.sw_dlg_qualitycheck_btn_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				});
				b.show();
	}

	@SCEventCallback(isSticky = true, threadMode = SCThreadMode.MainThread)
	private void onEvent(SCCreditUpdateEvent evt){
		// The event is marked sticky and delivered on the main thread, which lets it touch the
		// credit view directly.
		Ln.d("voxapp", "ProfileFragment.onEvent() - evt: %s", evt);
		((TextView)_btnCredit).setText(evt.getValue().toString());
	}

	private void onInitChildren(final View v){
		_btnCredit = v.findViewById(R.id.sw_btn_credit);
		_rowCredit = v.findViewById(R.id.sw_row_credit);
		_rowOwnNumber = v.findViewById(R.id.sw_row_own_number);

		SCProfile p = SCProfileHandler.instance().getProfile();
		// When the profile carries a C2Company user data entry, the credit and own-number rows are
		// taken out of their parents entirely, not just hidden.
		if(p != null && p.getUserData("C2Company") != null){
			((ViewGroup)_rowCredit.getParent()).removeView(_rowCredit);
			((ViewGroup)_rowOwnNumber.getParent()).removeView(_rowOwnNumber);
		}
		_btnBirthday = v.findViewById(R.id.sw_profile_btn_birthday);

		_txtBirthday = (TextView) v.findViewById(R.id.sc_profile_txt_birthday);
		_switchGender = (Switch) v.findViewById(R.id.sc_profile_switch_gender);

		// Syncs the switch with the stored preference through the flag, so the resulting change
		// callback skips the confirmation dialog.
		this.startProgramticallyCheck(_switchQualityCheck, Pref.global().getEnableTeragenceSdk());
	}

	private void onInitActionListners(){
		// _btnCredit is used without a null check, so the layout must contain sw_btn_credit.
		_btnCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onCreditClicked();
			}
		});

		View.OnClickListener birthdayClick = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onButtonBirthdayClicked();
			}
		};

		// The birthday button, birthday text and gender switch are optional in the layout, so each
		// listener is attached only when the view was found.
		if(_btnBirthday != null){
			_btnBirthday.setOnClickListener(birthdayClick);
		}
		if(_txtBirthday != null){
			_txtBirthday.setOnClickListener(birthdayClick);
		}
		if(_switchGender != null){
			_switchGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					onGenderChanged(isChecked);
				}
			});
		}
	}

	private synchronized void startProgramticallyCheck(CompoundButton btn, boolean check){
		Ln.d("c2app", "ProfileFragment.startProgramticallyCheck() - curChecked: %b, newCheck: %b", btn.isChecked(), check);
		// CompoundButton fires its change listener only when the state actually changes; setting
		// the flag here without a change would leave it set and swallow the user's next toggle.
		if(btn.isChecked() == check){
			Ln.d("c2app", "ProfileFragment.startProgramticallyCheck() - check state not changed -> ignore");
			return;
		}
		_checkFlag = true;
		btn.setChecked(check);
	}

	private synchronized void commitProgramaticallyCheck(CompoundButton btn){
		_checkFlag = false;
	}

	private void onCreditClicked(){
		Intent intent = new Intent(getActivity(), PrefAddCreditActivity.class);
		startActivity(intent);
	}

	private void onGenderChanged(final boolean isMale){
		Ln.d("voxapp", "ProfileFragment.onGenderChanged() - isMale: %b", isMale);
		// The switch is checked for male, so female is stored as its inverse.
		this.getController().getData().setFemale(!isMale);
	}

	private void onUpdateBirthday(){
		if(_txtBirthday == null){
			return;
		}
		Calendar cal = this.getCurrentBirthDay();
		if(cal != null){
			String s = __formatter.format(cal.getTime());
			_txtBirthday.setText(s);
		}else{
			// Clears the text when no valid birthday is stored.
			_txtBirthday.setText(null);
		}
	}

	private void onUpdateGender(){
		if(_switchGender != null && getController() != null && getController().getData() != null){
			// Setting the switch fires the gender listener when the state differs, which writes
			// the same value back to the profile.
			_switchGender.setChecked(!getController().getData().isFemale());
		}
	}

	@Override
	protected void onControllerPostCreate(final IProfileController controller) {
		super.onControllerPostCreate(controller);
		// Birthday and gender both read the controller's data, so they are first filled in here,
		// once the controller exists.
		this.updateElements();
	}

	private void updateElements(){
		this.onUpdateBirthday();
		this.onUpdateGender();
	}

	private void onButtonBirthdayClicked(){
		DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(final DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
				setBirthday(year, monthOfYear, dayOfMonth);
			}
		};

		Calendar day = this.getCurrentBirthDay();
		// With no valid stored birthday the picker opens on today's date.
		if(day == null){
			day = new GregorianCalendar();
			day.setTimeInMillis(System.currentTimeMillis());
		}
		DatePickerDialog dd = new DatePickerDialog(getActivity(), l, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dd.show();
	}

	private Calendar getCurrentBirthDay(){
		SCProfile profile = getController().getData();
		if(profile == null){
			return null;
		}

		SCUserData ud = profile.getUserData("birthday");
		if(ud == null){
			Ln.d("voxapp", "ProfileFragment.getCurrentBirthday() - no birthday set!");
			return null;
		}
		Ln.d("voxapp", "ProfileFragment.getCurrentBirthday() - birthday data: %s", ud);

		// Accepts a value that passes Str.isPositiveInteger, optionally after a leading minus
		// sign, so birthdays before 1970 stored as negative epoch milliseconds are allowed; for
		// example, -86400000 is one day before the epoch.
		if(ud.getValue() == null || !(Str.isPositiveInteger(ud.getValue())
				|| (ud.getValue().startsWith("-") && Str.isPositiveInteger(ud.getValue().substring(1))))){
			Ln.w("voxapp", "* * * Warning: ProfileFragment.getCurrentBirthday() - invalid birthday value: %s", ud.getValue());
			return null;
		}
		Long millis = Long.parseLong(ud.getValue());
		Calendar ret = new GregorianCalendar();
		ret.setTimeInMillis(millis);

		return ret;
	}

	private void setBirthday(final int year, final int monthOfYear, final int dayOfMonth){
		// The calendar starts at the current time, so only the date is replaced and the current
		// time of day is kept; for example, picking year 1990, month 0 and day 15 stores 15
		// January 1990 at the present clock time.
		Calendar bday = new GregorianCalendar();
		bday.set(year, monthOfYear, dayOfMonth);
		// The birthday is saved as a decimal string of epoch milliseconds, the same format
		// getCurrentBirthDay parses.
		this.getController().getData().setUserData("birthday", "" + bday.getTimeInMillis(), false);
		this.onUpdateBirthday();
	}
}
