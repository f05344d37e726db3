/*
 * Shows a bounded integer with plus and minus buttons that step it by _stepSize. The layout is
 * inflated into this view, then SCViewBinder binds its text view and click handlers. The handlers
 * call inc and dec, which clamp and pass the result to setValue. setValue clamps again, stores
 * _value and shows the number or, at a bound, a custom text.
 */
package com.tallanix.mobile.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.viewbinder.SCViewBinder;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.util.Str;

public class HorizontalNumberPicker extends LinearLayout {
	private int _stepSize	= 5; 
	private int _minVal		= 0;
	private int _maxVal		= 50;
	
	private String _minValueText;
	private String _maxValueText;
	@SCBindView(R.id.app_numberpicker_txt_number)	private TextView _txtNumber;
	private int _value;

	public HorizontalNumberPicker(Context context) {
		super(context);
		init(context);
		// This constructor binds at once, while the XML constructors bind in onFinishInflate,
		// which the framework calls after inflating this view from layout XML.
		new SCViewBinder().bind(this, this);
	}
	
	public HorizontalNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public HorizontalNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	private void init(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_numberpicker, this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		new SCViewBinder().bind(this, this);
	}
	
	public int getStepSize() {
		return _stepSize;
	}
	
	
	public void setStepSize(int stepSize) {
		this._stepSize = stepSize;
	}
	
	
	public void setMinValueText(String text) {
		_minValueText = text;
	}
	
	public void setMaxValueText(String text) {
		_maxValueText = text;
	}
	
	public void setValue(int val) {
		Ln.d("c2app", "HorizontalNumberPicker.setValue() - val: %s", val);
		
		// The min check runs last, so if _minVal exceeds _maxVal the result is _minVal.
		if (val > _maxVal) {
			val = _maxVal;
		}
		
		if (val < _minVal) {
			val = _minVal;
		}

		_value = val;
		// At a bound, the matching text replaces the number unless Str.isEmpty reports it empty:
		// with range 0..50 and a max text set, setValue(60) stores 50 and shows that text.
		if (val >= _maxVal && !Str.isEmpty(_maxValueText)) {
			_txtNumber.setText(_maxValueText);
		}
		else if (_value <= _minVal && !Str.isEmpty(_minValueText)) {
			_txtNumber.setText(_minValueText);
		}
		else {			
			_txtNumber.setText(val + "");
		}
	}
		
	public int getValue() {
		return _value;
	}
	
	public int inc() {
		int value = getValue();
		int newValue = value + _stepSize;
		// With step 5 and max 50, 48 becomes 53 and is capped to 50, which is also returned.
		newValue = Math.min(newValue, _maxVal);

		Ln.d("c2app", "HorizontalNumberPicker.inc() - val: %d -> %d", value, newValue);
		
		setValue(newValue);
		return newValue;
	}
	
	public int dec() {
		int value = getValue();
		int newValue = value - _stepSize;
		newValue = Math.max(newValue, _minVal);

		Ln.d("c2app", "HorizontalNumberPicker.dec() - val: %d -> %d", value, newValue);
		
		setValue(newValue);
		
		return newValue;
	}
	
	@SCBindOnClick(R.id.app_numberpicker_btn_plus)
	private void onPlusClicked(View v) {
		inc();
	}

	@SCBindOnClick(R.id.app_numberpicker_btn_minus)
	private void onMinusClicked(View v) {
		dec();
	}
	
}
