/*
 * Each setter calls update, which rebuilds the whole display from the stored text, suffix, members
 * and search text. It appends the suffix, adds mention spans, then link spans, then search
 * highlights, and sets the result as spannable text. All span positions come from the stored text
 * alone, so the suffix is never linked or highlighted.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message text with clickable mentions ("@" and a member's name), web links, e-mail addresses,
 * phone numbers and hash tags; a search text is highlighted. Clicks go to the delegate.
 */
public class SCTextView extends TextView {
	public interface SCTextViewCallback {
		void mentionClick(String mention);
		void emailClick(String email);
		void phoneNumberClick(String phoneNumber);
		void hashTagClick(String hashTag);
		void webUrlClick(String webUrl);
	}

	private static final Pattern HASHTAG = Pattern.compile("#\\w+");
	private SCTextViewCallback _delegate;
	private String _suffix = "";
	private String _text = "";
	private List<? extends Map<String, ?>> _members;
	private String _searchText;

	public SCTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinkMovementMethod is needed for the clickable spans to receive taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public SCTextViewCallback getDelegate() {
		return _delegate;
	}

	public void setDelegate(SCTextViewCallback delegate) {
		_delegate = delegate;
	}

	/**
	 * Converts the pixel text size to scaled pixels; for example, 42 px at a scaled density of 3
	 * gives 14.
	 */
	public float getScaledTextSize() {
		return getTextSize() / getResources().getDisplayMetrics().scaledDensity;
	}

	public void setTextSuffix(String suffix) {
		_suffix = suffix != null ? suffix : "";
		update();
	}

	public void highlightSearchText(String searchText) {
		_searchText = searchText;
		update();
	}

	/**
	 * members: maps with "name", "userid" and "color" of the group's members, or null.
	 */
	public void setText(String text, List<? extends Map<String, ?>> members) {
		_text = text != null ? text : "";
		_members = members;
		update();
	}

	private void update() {
		SpannableStringBuilder sb = new SpannableStringBuilder(_text).append(_suffix);
		if(_members != null) {
			for(Map<String, ?> m : _members) {
				Object name = m.get("name"), userid = m.get("userid"), color = m.get("color");
				if(name == null || userid == null)
					continue;
				String mention = "@" + name;
				// Every non-overlapping occurrence gets a span whose click passes the member's
				// userid, not the name. The colour span is added only when the colour is an
				// Integer.
				for(int i = _text.indexOf(mention); i >= 0; i = _text.indexOf(mention, i + mention.length())) {
					span(sb, i, i + mention.length(), 0, userid.toString());
					if(color instanceof Integer) {
						sb.setSpan(new ForegroundColorSpan((Integer) color), i, i + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		// Order matters because link skips any match that overlaps an existing clickable span:
		// mentions win first, and an e-mail span claims its text before the web pattern can link
		// part of it.
		link(sb, Patterns.EMAIL_ADDRESS, 2);
		link(sb, Patterns.WEB_URL, 1);
		link(sb, Patterns.PHONE, 3);
		link(sb, HASHTAG, 4);
		if(_searchText != null && _searchText.length() > 0) {
			String lower = _text.toLowerCase(Locale.getDefault()), search = _searchText.toLowerCase(Locale.getDefault());
			// The search is case-insensitive and non-overlapping: searching "ab" in "AbAB"
			// highlights 0 to 2 and 2 to 4.
			for(int i = lower.indexOf(search); i >= 0; i = lower.indexOf(search, i + search.length())) {
				sb.setSpan(new BackgroundColorSpan(Color.YELLOW), i, i + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(sb, BufferType.SPANNABLE);
	}

	private void link(SpannableStringBuilder sb, Pattern p, int kind) {
		Matcher m = p.matcher(_text);
		while(m.find()) {
			if(sb.getSpans(m.start(), m.end(), ClickableSpan.class).length == 0) {
				span(sb, m.start(), m.end(), kind, m.group());
			}
		}
	}

	private void span(SpannableStringBuilder sb, int start, int end, final int kind, final String value) {
		sb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(_delegate == null)
					return;
				// Kind codes are 0 for a mention, 1 for a web URL, 2 for an e-mail and 3 for a
				// phone number; any other value, 4 here, is a hash tag. The delegate is read at
				// click time, so it can be set after the text.
				switch(kind) {
				case 0: _delegate.mentionClick(value); break;
				case 1: _delegate.webUrlClick(value); break;
				case 2: _delegate.emailClick(value); break;
				case 3: _delegate.phoneNumberClick(value); break;
				default: _delegate.hashTagClick(value); break;
				}
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
