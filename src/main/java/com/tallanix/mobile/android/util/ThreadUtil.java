/*
 * Formats stack traces as one "class.method:line" row per frame, optionally skipping leading
 * frames until one mentions a given string, and wraps `Thread.sleep`.
 */
package com.tallanix.mobile.android.util;

import com.belmevia.lib.xml.StringExtra;

public class ThreadUtil {
	
	public static String getCallStack()
	{
		// Starts at index 3, dropping the three frames nearest this call.
		return ThreadUtil.stackTraceToString(Thread.currentThread().getStackTrace(), 3, null);
	}
	
	public static String stackTraceToString(final StackTraceElement[] trace) {
		return stackTraceToString(trace, 0, null);
	}
	
	public static String stackTraceToString(final StackTraceElement[] trace, int startElement, final String stringOfInterest) {
		// An out-of-range start, including any start on an empty trace, returns an explanatory
		// string instead of throwing.
		if(startElement > trace.length - 1) {
			return "ThreadExtra.stackTraceToString() - invalid parameter: " + startElement + " / " + (trace.length-1);
		}

		StringBuilder sb = new StringBuilder();
		StringBuilder frameLine = new StringBuilder();
		boolean firstOneAdded = false;

		for(int i = startElement; i < trace.length; i++) {
			final StackTraceElement e = trace[i];
			final String className = e.getClassName();
			final String methodName = e.getMethodName();
			final int lineNumber = e.getLineNumber();

			frameLine.setLength(0);
			frameLine.append(className).append(".").append(methodName).append(":").append(lineNumber).append("\n");
			String curString = frameLine.toString();

			boolean addLine = true;

			// Frames are dropped only until the first one containing the string; every later frame
			// is kept. For frames A, B, C with interest "B" and start 0, the output is " ... "
			// followed by the B and C rows.
			if(!StringExtra.isNullOrEmpty(stringOfInterest)) {
				if(!firstOneAdded) {
					if(!curString.contains(stringOfInterest)) {
						addLine = false;
					}
				}
			}

			if(addLine) {
				sb.append(className).append(".").append(methodName).append(":").append(lineNumber).append("\n");
				firstOneAdded = true;

			}
			else {
				if(i == startElement)
					sb.append(" ... ");

			}

		}
		return sb.toString();

	}
	
	public static boolean sleep(final long duration) {
		try {
			Thread.sleep(duration);
			return true;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// Returns false if the sleep was interrupted.
			return false;
		}
	}
}
