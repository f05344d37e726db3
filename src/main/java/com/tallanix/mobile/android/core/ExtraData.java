/*
 * Constant string keys grouped into nested classes by the screen or feature they serve, so the
 * code that writes a value and the code that reads it refer to one shared name. The classes hold
 * no state and no methods. A key's string must stay identical everywhere it is written and read,
 * so changing a value breaks any data still stored or passed under the old string.
 */
package com.tallanix.mobile.android.core;

public class ExtraData {
	//---------------------------------------------------------------------------------
	public static class Main {
		public static final String NOTIFICATION = "com.tallanix.mobile.android.nofification";
	}
	//---------------------------------------------------------------------------------
	public static class EnterPinCode {
		public static final String NUMBER = "com.tallanix.mobile.android.EnterPinCode.NUMBER";
		public static final String EMAIL = "com.tallanix.mobile.android.EnterPinCode.EMAIL";
		public static final String PASSWORD = "com.tallanix.mobile.android.EnterPinCode.PASSWORD";
	}
	//---------------------------------------------------------------------------------
	public static class Board {
		/**
		 * Board, PrefPhoneLine, Callbar and Greeting each have their own LINEID constant with a
		 * distinct value, so a line id written under one of them cannot be read through another.
		 */
		public static final String LINEID = "com.tallanix.mobile.android.board.Board.LINEID";
		/**
		 * CONTACTID lacks the board segment that the other Board values carry, so it cannot be
		 * derived from them by pattern.
		 */
		public static final String CONTACTID = "com.tallanix.mobile.android.Board.CONTACTID";
		public static final String ANONYMOUS = "com.tallanix.mobile.android.board.Board.ANONYMOUS";
		public static final String LINE = "com.tallanix.mobile.android.board.Board.LINE";
	}
	//---------------------------------------------------------------------------------
	public static class PrefPhoneLine {
		public static final String LINEID = "com.tallanix.mobile.android.PrefPhoneLine.LINE_ID";
	}

	//---------------------------------------------------------------------------------
	public static class SelectLine {
		public static final String TAG			= "com.tallanix.mobile.android.SelectLine.TAG";
		public static final String DEFAULT_LINE	= "com.tallanix.mobile.android.SelectLine.DEFAULT";
		/**
		 * The value ends in LINE_CALLEE rather than NUMBER, so code must use the constant and not
		 * a string built from the field name.
		 */
		public static final String NUMBER		= "com.tallanix.mobile.android.SelectLine.LINE_CALLEE";
	}
	/**
	 * Extends SelectLine only to inherit its keys, so SelectLineForChat.TAG, DEFAULT_LINE and
	 * NUMBER name the same strings as their SelectLine counterparts.
	 */
	public static class SelectLineForChat extends SelectLine {
		public static final String NEW_CHAT = "com.tallanix.mobile.android.SelectLineForChat.NEWCHAT";
		public static final String PREDEFINED_MESSAGE = "com.tallanix.mobile.android.SelectLineForChat.PREDEFINED_MESSAGE";
	}

	//---------------------------------------------------------------------------------
	public static class Callbar {
		public static final String LINEID = "com.tallanix.mobile.android.Callbar.LINE_ID";
	}

	//---------------------------------------------------------------------------------
	public static class LineFilter {
		public static final String FILTERID = "com.tallanix.mobile.android.LineFilter.ID";
	}

	//---------------------------------------------------------------------------------
	public static class Settings {
		public static final String FRAGMENT = "com.tallanix.mobile.android.Settings.FRAGMENT";
	}

	//---------------------------------------------------------------------------------
	public static class WebView {
		public static final String URL = "com.tallanix.mobile.android.WebView.URL";
		public static final String TITLE = "com.tallanix.mobile.android.WebView.TITLE";
	}

	//---------------------------------------------------------------------------------
	public static class OrderDid {
		public static final String LAYOUT = "com.tallanix.mobile.android.OrderDid.LAYOUT";
		public static final String PLAN = "com.tallanix.mobile.android.OrderDid.PLAN";
		public static final String PRICINGTABLE = "com.tallanix.mobile.android.OrderDid.PRICINGTABLE";
		public static final String NUMBER = "com.tallanix.mobile.android.OrderDid.NUMBER";
		public static final String DIDNUM = "com.tallanix.mobile.android.OrderDid.DIDNUM";
		public static final String AREA_CODE = "com.tallanix.mobile.android.OrderDid.AreaCode";
		public static final String COUNTRY = "com.tallanix.mobile.android.OrderDid.COUNTRY";
		public static final String PURPOSE = "com.tallanix.mobile.android.OrderDid.PURPOSE";
	}

	//---------------------------------------------------------------------------------
	public static class NumberCongrats {
		public static final String NUMBER = "com.tallanix.mobile.android.congrats.NUMBER";
	}

	//---------------------------------------------------------------------------------
	public static class UnsupportedDestination {
		public static final String DESTINATION_NUMBER = "com.tallanix.mobile.android.UnsupportedDestination.NUMBER";
		public static final String MESSAGE_ID = "com.tallanix.mobile.android.UnsupportedDestination.MID";
	}

	//---------------------------------------------------------------------------------
	public static class EnterEmail {
		/**
		 * CAMPAIGN, PHONENUMBER and TOKEN use a different string prefix from the other EnterEmail
		 * keys. Only the exact values matter for matching, so any change to one must reach every
		 * place that writes or reads it.
		 */
		public static final String CAMPAIGN = "smartphone.briltime.brilnet.CAMPAIGN";
		public static final String EMAIL = "com.tallanix.mobile.android.EnterEmail.EMAIL";
		public static final String PHONENUMBER = "smartphone.briltime.brilnet.PHONENUMBER";
		public static final String TOKEN = "smartphone.briltime.brilnet.TOKEN";
		public static final String EXISTING_EMAIL = "com.tallanix.mobile.android.EnterEmail.EXISTING_EMAIL";
		public static final String AUTO_SUBMIT = "com.tallanix.mobile.android.EnterEmail.AUTO_SUBMIT";
		public static final String GOOGLE_AUTH = "com.tallanix.mobile.android.EnterEmail.GOOGLE_AUTH";
	}

	//---------------------------------------------------------------------------------
	public static class Greeting {
		/**
		 * Although it uses the EnterEmail prefix, this value differs from every EnterEmail key, so
		 * the two classes do not collide.
		 */
		public static final String LINEID = "com.tallanix.mobile.android.EnterEmail.LINEID";
	}
}
