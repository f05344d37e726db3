/*
 * Inflates the DTMF keypad layout into an untitled dialog with a transparent window background,
 * finds its twelve key views, tags each one and attaches one shared click listener. A click goes
 * from the listener's onClick through handleNumberClicked to the mediator singleton. onCreate must
 * set the content view before initChildren, because findViewById only searches content that is
 * already set. Tags are set before listeners, so every clickable key already carries a tag.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.gui.core.common.SCDtmfButtonType;

/**
 * Dialog with the twelve DTMF keys. Each key carries its SCDtmfButtonType as the view tag, and a
 * click sends that type's value through the service mediator.
 */
public class SCDtmfDialog extends Dialog {
	private class OnNumberClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cast relies on setButtonTags having stored an SCDtmfButtonType as this view's
			// tag.
			SCDtmfButtonType btn = (SCDtmfButtonType) v.getTag();
			handleNumberClicked(btn);
		}

	}

	/**
	 * One instance serves all twelve keys and tells them apart only by their tags.
	 */
	private OnNumberClickListener listener = null;

	private View _button1;
	private View _button2;
	private View _button3;
	private View _button4;
	private View _button5;
	private View _button6;
	private View _button7;
	private View _button8;
	private View _button9;
	private View _button0;
	private View _buttonAsterisk;
	private View _buttonSharp;

	public SCDtmfDialog(Context context) {
		super(context);
	}

	/**
	 * btn must be non-null, since its value() is read before sending.
	 */
	private void handleNumberClicked(SCDtmfButtonType btn) {
		C2CallServiceMediator.getInstance().sendDTMF(btn.value());
	}

	private void initActionListeners() {
		listener = new OnNumberClickListener();
		_button0.setOnClickListener(listener);
		_button1.setOnClickListener(listener);
		_button2.setOnClickListener(listener);
		_button3.setOnClickListener(listener);
		_button4.setOnClickListener(listener);
		_button5.setOnClickListener(listener);
		_button6.setOnClickListener(listener);
		_button7.setOnClickListener(listener);
		_button8.setOnClickListener(listener);
		_button9.setOnClickListener(listener);
		_buttonAsterisk.setOnClickListener(listener);
		_buttonSharp.setOnClickListener(listener);

	}

	private void initChildren() {
		// Index order decides which field gets which view: 0 to 9 are the digits, 10 is asterisk
		// and 11 is sharp.
		int ids[] = new int[] { R.id.sc_dtmf_btn_0, R.id.sc_dtmf_btn_1,
				R.id.sc_dtmf_btn_2, R.id.sc_dtmf_btn_3, R.id.sc_dtmf_btn_4,
				R.id.sc_dtmf_btn_5, R.id.sc_dtmf_btn_6, R.id.sc_dtmf_btn_7,
				R.id.sc_dtmf_btn_8, R.id.sc_dtmf_btn_9,
				R.id.sc_dtmf_btn_asterisk, R.id.sc_dtmf_btn_sharp, };
		_button0 = findViewById(ids[0]);
		_button1 = findViewById(ids[1]);
		_button2 = findViewById(ids[2]);
		_button3 = findViewById(ids[3]);
		_button4 = findViewById(ids[4]);
		_button5 = findViewById(ids[5]);
		_button6 = findViewById(ids[6]);
		_button7 = findViewById(ids[7]);
		_button8 = findViewById(ids[8]);
		_button9 = findViewById(ids[9]);
		_buttonAsterisk = findViewById(ids[10]);
		_buttonSharp = findViewById(ids[11]);

		// Tags are set before listeners are attached, so no key can be clicked while untagged.
		setButtonTags();
		initActionListeners();
	}

	private void setButtonTags() {
		_button0.setTag(SCDtmfButtonType.Button0);
		_button1.setTag(SCDtmfButtonType.Button1);
		_button2.setTag(SCDtmfButtonType.Button2);
		_button3.setTag(SCDtmfButtonType.Button3);
		_button4.setTag(SCDtmfButtonType.Button4);
		_button5.setTag(SCDtmfButtonType.Button5);
		_button6.setTag(SCDtmfButtonType.Button6);
		_button7.setTag(SCDtmfButtonType.Button7);
		_button8.setTag(SCDtmfButtonType.Button8);
		_button9.setTag(SCDtmfButtonType.Button9);
		_buttonAsterisk.setTag(SCDtmfButtonType.ButtonAsterisk);
		_buttonSharp.setTag(SCDtmfButtonType.ButtonSharp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects requestFeature once content has been added, so this must come before
		// setContentView below.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null parent means the root's layout params are not resolved against any container.
		final View v = inflater.inflate(R.layout.sc_dtmf, null);
		setContentView(v);
		// This runs after setContentView, because the key lookups search the content set there.
		initChildren();

	}
}
