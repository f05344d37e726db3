/*
 * A DialogFragment that lists the user's phone lines as a single-choice radio list and passes the
 * chosen line to onLineSelected, which subclasses override. The arguments carry the callee number
 * and a default line id. onCreate reads them and subscribes to the core event bus, and onDestroy
 * unsubscribes. Each PhoneLineUpdateEvent rebuilds the list. LineAdapter tracks the checked row:
 * until the user clicks a row, the row whose id equals the default line is the checked one.
 */
package com.tallanix.mobile.android.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.db.NumberDataManager;
import com.tallanix.mobile.android.events.PhoneLineUpdateEvent;

import java.util.ArrayList;
import java.util.List;

public class SelectLineDialog extends DialogFragment {

	/**
	 * Uses default line id 0.
	 */
	public static SelectLineDialog create(){
		return create(0);
	}
	
	/**
	 * Only the default line is stored, so getNumber returns null for dialogs made this way.
	 */
	public static SelectLineDialog create(int defLine){
		Bundle args = new Bundle();
		args.putInt("com.tallanix.mobile.android.SelectLine.DEFAULT", defLine);
		SelectLineDialog dlg = new SelectLineDialog();
		dlg.setArguments(args);
		return dlg;
	}
	
	/**
	 * onUpdateList reads this flag. Set it before the view is created; a later change only takes
	 * effect on the next PhoneLineUpdateEvent.
	 */
	public boolean smsNumbersOnly = false;
	
	private ListView _list;
	private View _btnOk;
	private View _btnCancel;
	private String _number;
	private int _defaultLine;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
		// This subscription is paired with the unsubscribe in onDestroy, so event callbacks arrive
		// only while the fragment exists.
		SCCoreFacade.instance().subscribe(this);
		if ( getArguments() != null ){
			_number = getArguments().getString("com.tallanix.mobile.android.SelectLine.LINE_CALLEE");
			// Bundle.getInt returns 0 when the key is absent.
			_defaultLine = getArguments().getInt("com.tallanix.mobile.android.SelectLine.DEFAULT");
			Ln.d("tallanix", "SelectLineDialog.onUpdateList() - default line: %d", _defaultLine);
		}
	}

	@Override
	public void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}



	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set, and that happens only after
        // this method returns the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View v = inflater.inflate(R.layout.app_select_line, null);
        
        onInitChildren(v);
		
        return v;
    }
	
	private void onInitChildren(final View v){
		_list = (ListView)v.findViewById(R.id.sw_select_line_list);
		_btnOk = v.findViewById(R.id.sw_select_line_btn_okl);
		_btnCancel = v.findViewById(R.id.sw_select_line_btn_cancel);
		
		_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		_btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onOkClicked();
			}
		});
		
		_btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCancelClicked();
			}
		});
		
		
		onUpdateList();
	}
	
	private void onUpdateList(){
		final List<NumberData> list = NumberDataManager.getSortedNumbers();
		Ln.d("tallanix", "SelectLineDialog.onUpdateList() - size: %d", list.size());
		final SCProfile profile = SCCoreFacade.instance().getProfile();
		
		List<NumberData> filtered = new ArrayList<NumberData>();
		// Keeps the first entry even if its number is null and drops later entries with a null
		// number. For example, [A(null), B(null), C] becomes [A, C]. When smsNumbersOnly is set,
		// numbers the profile reports as unable to send SMS are dropped; with no profile, nothing
		// is dropped for that reason.
		for ( int i = 0; i < list.size(); i++){
			final NumberData curNumberData = list.get(i);
			if ( i > 0 && curNumberData.getNumber() == null )
				continue;
			
			if ( smsNumbersOnly){
				if (profile != null && !profile.supportsSMS(curNumberData.getNumber()))
					continue;
			}
			
			filtered.add(curNumberData);			
		}
		// When nothing is left, the dialog closes itself and the list keeps whatever adapter it
		// had.
		if ( filtered.isEmpty() ){
			Ln.w("c2app", "* * * Warning: SelectLineDialog.onUpdateList() - no line numbers found!");
			this.dismiss();
			return;
		}
		// A new adapter is built on every rebuild, so a click from before the rebuild is lost and
		// the default line is checked again.
		LineAdapter adapter = new LineAdapter(this.getActivity(), filtered, _defaultLine);
		
		_list.setAdapter(adapter);
		Ln.d("tallanix", "SelectLineDialog.onUpdateList() - adapter size: %d", _list.getAdapter().getCount());
	}
	
	public String getNumber(){
		return _number;
	}
	
	@SuppressWarnings("unused")
	@SCEventCallback
	private void onEvent(final PhoneLineUpdateEvent evt){
		Ln.d("tallanix", "SelectLineDialog.onEvent() - evt: %s", evt);
		onUpdateList();
	}
	
	private void onOkClicked(){
		// getSelectedData falls back to the default line, or to the first row, when nothing has
		// been clicked.
		LineAdapter ad = (LineAdapter)_list.getAdapter();
		onLineSelected(this.getActivity(), ad.getSelectedData());
	}
	
	private void onCancelClicked(){
		this.dismiss();
	}
	
	
	/**
	 * The base implementation does nothing. Subclasses act on the chosen line here and dismiss the
	 * dialog themselves.
	 */
	protected void onLineSelected(Activity ctx, NumberData cur){
		
	}
	
	public static class LineAdapter extends ArrayAdapter<NumberData>{

		/**
		 * -1 means no row has been clicked yet; getView and getCheckedPos then use _defaultLine
		 * instead.
		 */
		private int _checkedPos = -1;
		private int _defaultLine = 0;
		
		public LineAdapter(Context context, List<NumberData> objects, int defLine) {
			super(context, R.layout.app_select_line_listitem, 0, objects);
			_defaultLine = defLine;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if ( convertView == null ){
				LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.app_select_line_listitem, null);
			}
			
			final NumberData data = getItem(position);
			final View colorView = convertView.findViewById(R.id.sw_select_line_listitem_color);
			final TextView tvAlias = (TextView)convertView.findViewById(R.id.sw_select_line_listitem_alias);
			final RadioButton btnCheck = (RadioButton)convertView.findViewById(R.id.sw_select_line_listitem_check);
			
			tvAlias.setText(data.getName());
			colorView.setBackgroundColor(data.getColor());
			
			// Before any click, the default line is checked; afterwards the clicked position
			boolean checked = false | ((_checkedPos < 0)? (data.getId().intValue() == _defaultLine) : (position == _checkedPos));
			btnCheck.setChecked(checked);

			Ln.d("tallanix", "SelectLineDialog.getView() - data: %s, color: %s, defLine: %s", data, Integer.toHexString(data.getColor()) ,_defaultLine);
			
			// Each bind attaches a listener that captures its own position. A click stores that
			// position and re-renders every row, so only that row shows as checked.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_checkedPos = position;
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		public NumberData getSelectedData(){
			// For example, with no click and default line id 7 at index 2, this returns the item
			// at index 2.
			return this.getItem(getCheckedPos());
		}

		/**
		 * Before any click this reports the position of the default line, or 0 if it is not listed.
		 */
		public int getCheckedPos() {
			if (_checkedPos < 0) {
				for (int i = 0; i < getCount(); i++) {
					if (getItem(i).getId().intValue() == _defaultLine)
						return i;
				}
				return 0;
			}
			return _checkedPos;
		}

		/**
		 * A negative value brings back the default-line behavior.
		 */
		public void setCheckedPos(int checkedPos) {
			this._checkedPos = checkedPos;
		}
	}
	
}
