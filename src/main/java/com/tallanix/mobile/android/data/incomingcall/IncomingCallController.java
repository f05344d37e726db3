/*
 * Shows the incoming-call screen. The bind step looks up the line button and the two name views.
 * Setting the data then tints and labels the line button from the cached line for the called
 * number, and fills in the caller's display name, before the base controller gets the data. Bind
 * must therefore run before setData, or the view fields are still null.
 */
package com.tallanix.mobile.android.data.incomingcall;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallViewHolder;
import com.belmevia.sdk.pub.gui.incomingcall.controller.SCIncomingCallController;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.util.GuiUtil;
import com.tallanix.mobile.android.util.Str;

public class IncomingCallController extends SCIncomingCallController {

	// * * * * * * * * * Members: * * * * * * * * * * * *
	private Button 		_viewLine;
	/**
	 * Holds the last line applied by setLine, and is null when none was found.
	 */
	private NumberData 	_line;
	private TextView friendNameTxt;
	private TextView friendNameSubTxt;

	public IncomingCallController(final View layout, final SCViewDescription vd) {
		super(layout, vd);
	}

	@Override
	protected void onBindViewHolder(final IIncomingCallViewHolder holder) {
		super.onBindViewHolder(holder);
		// These lookups fill the fields that setData later uses.
		_viewLine = (Button) getView().findViewById(R.id.sw_callbar_line);

		 friendNameTxt = (TextView) getView().findViewById(R.id.sc_incoming_call_name);
		 friendNameSubTxt = (TextView) getView().findViewById(R.id.sc_incoming_call_name_sub_txt);
		Ln.d("tallanix", " IncomingCallController" + ".onBindViewHolder() - callerid: %s", SCCoreFacade.instance().getInterlocutor());

	}

	@Override
	public SCIncomingCallData getData() {
		return super.getData();
	}

	@Override
	public void setData(final SCIncomingCallData data) {
		Ln.d("tallanix", " IncomingCallController" + ".setData() - data: %s", data);
		// The line is set before the base controller receives the data.
		setLine(data);
		String user = data.callerId;
		// With an empty callerId, the name views keep their previous visibility and text.
		if(!TextUtils.isEmpty(user)){
			friendNameTxt.setVisibility(View.GONE);
			friendNameSubTxt.setVisibility(View.VISIBLE);
			// The name may be null if the lookup failed.
			String name = getFriendName(user);
			friendNameSubTxt.setText(name);


		}
		super.setData(data);
	}

	

	

	private boolean setLine(final SCIncomingCallData data) {
		Ln.d("tallanix", " IncomingCallController" + ".setLine() - data: %s", data);
		// The called number is the key for finding the line in the number cache.
		String number = data.to;
		if (Str.isEmpty(number)) {
			Ln.d("tallanix", "* * * Warning: IncomingCallController" + ".setLine() - to-field is null! - data: %s", data);
			return false;
		}
		// A cache miss passes null, which hides the line button.
		setLine(NumberManager.instance().getCached(number));

		return true;
	}

	private void setLine(final NumberData line) {
		_line = line;
		Ln.d("tallanix", "IncomingCallController" + ".setLine() - line: %s", line);
		if (line == null) {
			Ln.w("tallanix", "* * * Warning: IncomingCallController" + ".setLine() - line is null!");
			_viewLine.setVisibility(View.GONE);
		} else {
			_viewLine.setVisibility(View.VISIBLE);
			_line = line;
			Drawable bg = _viewLine.getBackground();
			// modify the color
			int newColor = line.getColor();
			// MULTIPLY tints the button's existing background with the line color.
			bg.setColorFilter(newColor, PorterDuff.Mode.MULTIPLY);
			_viewLine.setText(Str.toSafeString(line.getName()));
			// The text color is chosen from the line color so that the label stays readable.
			int textColor = GuiUtil.getTextColorForBackground(line.getColor());
			_viewLine.setTextColor(textColor);
		}
	}
	private String getFriendName(String userId){
		String name = null;
		try {
			name =  C2CallSdk.contactResolver().getDisplayNameByUserid(userId, true);
			// For example, "+4930123" resolved to "Unknown" is shown as "+4930123" itself.
			if("Unknown".equals(name) && userId.startsWith("+")){
				name = userId;
			}

		}catch (Exception e){
			// On an exception, whatever name was already assigned is returned, which can be null.
			e.printStackTrace();
		}
		return name;
	}

}
