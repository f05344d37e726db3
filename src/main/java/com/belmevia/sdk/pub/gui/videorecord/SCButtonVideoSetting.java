/*
 * A compound settings button: a LinearLayout that inflates its own child layout, fills a title and
 * subtitle from XML attributes, and copies its enabled state onto the inflated root view. The one-
 * and two-argument constructors chain into the three-argument one, which calls init right after
 * super. That means the three view fields are set before setEnabled, setTitle or setSubtitle can
 * use them.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.sdk.R;

import com.belmevia.lib.androidlog.Ln;

public class SCButtonVideoSetting extends LinearLayout{
	public SCButtonVideoSetting(Context context) {
		this(context, null);		
	}

	public void init(Context context, AttributeSet attrs) {
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.sc_video_settings_button, this, true);
		
		// The typed array must be recycled once it has been read, so every attribute, colors
		// included, is pulled out before the recycle call below.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SCButtonVideoSetting);
		final String titleText = a.getString(R.styleable.SCButtonVideoSetting_sc_title_text);
		final String subtitleText = a.getString(R.styleable.SCButtonVideoSetting_sc_subtitle_text);
		
		Ln.d("tmp", "SCVideoSettingsButton.init() - title: %s, subtitle: %s", titleText, subtitleText);
		
		final int defaultTitleColor = getResources().getColor(
				R.color.sc_video_settings_btn_title);
		final int defaultSubtitleColor = getResources().getColor(
				R.color.sc_video_settings_btn_summary);
		// An attribute left out of the XML falls back to the color resource read just above.
		final int titleColor 	= a.getColor(R.styleable.SCButtonVideoSetting_sc_title_color, defaultTitleColor);
		final int subtitleColor = a.getColor(R.styleable.SCButtonVideoSetting_sc_subtitle_color, defaultSubtitleColor);
		
		a.recycle();
		
		_viewRoot = findViewById(R.id.sc_video_settings_btn_root);
		_txtTitle = (TextView) findViewById(R.id.sc_video_settings_btn_title);
		_txtSubtitle = (TextView) findViewById(R.id.sc_video_settings_btn_subtitle);

		// getString gives null for an absent attribute, and then the text set in the layout file
		// stays.
		if(titleText != null)
			_txtTitle.setText(titleText);
		
		if(subtitleText != null)
			_txtSubtitle.setText(subtitleText);
		
		_txtTitle.setTextColor(titleColor);
		_txtSubtitle.setTextColor(subtitleColor);
 
	}
	
	public SCButtonVideoSetting(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SCButtonVideoSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// super.setEnabled changes only this container's flag. The inflated root view is set as
		// well, so anything driven by its own enabled state follows.
		_viewRoot.setEnabled(enabled);
	}

	public void setSubtitle(String subtitle) {
		_txtSubtitle.setText(subtitle);
	}
	
	public void setTitle(String title) {
		_txtTitle.setText(title);
	}
	
	private View 		_viewRoot;
	private TextView 	_txtTitle;
	private TextView 	_txtSubtitle;
}
