package com.tallanix.mobile.android.common;

public class UseridAndLine {
	public String userid;
	public int line;
	public UseridAndLine(String userid, int line) {
		super();
		this.userid = userid;
		this.line = line;
	}
	public UseridAndLine() {
		super();
	}
	@Override
	public String toString() {
		return "UseridAndLine{" +
				"line=" + line +
				", userid='" + userid + '\'' +
				'}';
	}
}
