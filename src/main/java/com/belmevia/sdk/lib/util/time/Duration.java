/*
 * Splits a millisecond count into hours, minutes, seconds and milliseconds and formats them as
 * zero-padded clock text.
 */
package com.belmevia.sdk.lib.util.time;

public class Duration{
	private long hours;
	private long minutes;
	private long seconds;
	private long millis;
	
	/**
	 * A negative count leaves every field 0. For 3723004 ms this gives 1 h; the remainder 123004
	 * gives 2 min, and 3004 gives 3 s and 4 ms.
	 */
	public Duration(long millis){		
		if(millis < 0){
			return;
		}
		hours = millis / 3600000;
		millis = millis % 3600000;
		minutes = millis / 60000;
		millis = millis % 60000;;
		seconds = millis / 1000;
		millis = millis % 1000;
		this.millis = millis;
	}
		
	/**
	 * Formats the duration including hours, optionally followed by milliseconds.
	 */
	public String formatTime(boolean withMillis){
		return formatTimeParts(true, withMillis);
	}
	
	@Override
	public String toString(){
		// Drops the hours instead of adding them to the minutes, so the example above prints
		// 02:03.
		return formatTimeParts(false, false);
	}
	
	/**
	 * Pads each part to two digits and milliseconds to three, so the example formats as
	 * 01:02:03.004; hours of 100 or more print in full.
	 */
	public String formatTimeParts(boolean withHours, boolean withMillis){
		String hStr = "";
		String mStr = "";
		String sStr = "";
		if (hours < 10)
			hStr += "0" + hours;
		else
			hStr += "" + hours;
		
		if (minutes < 10)
			mStr += "0" + minutes;
		else
			mStr += "" + minutes;
		
		if (seconds < 10)
			sStr += "0" + seconds;
		else
			sStr += "" + seconds;
		StringBuilder sb = new StringBuilder();
		if(withHours)
			sb.append(hStr + ":");
		sb.append(
				mStr
				+ ":"
				+ sStr);
		if(withMillis){
			sb.append(".");
			sb.append((millis < 10) ? "00" + millis : (millis < 100) ? "0" + millis : "" + millis);
		}
		
		return sb.toString();
	}
}
