/*
 * Formats stack frames as one "class.method:line" line each, for either the calling thread or a
 * given array, and can start from the first frame that contains a filter string.
 */
package com.belmevia.sdk.lib.util.device;

public class StackTraceUtil {

	public static String currentStackTrace() {
		// Offset 3 drops the first three frames so that the stack-walking calls and this helper
		// are left out of the output.
		return formatStackTrace(Thread.currentThread().getStackTrace(), 3, null);
	}

	public static String stackTraceToString(StackTraceElement[] traces) {
		return formatStackTrace(traces, 0, null);
	}

	/**
	 * Frames before offset are skipped, and an offset past the last index returns an error text
	 * instead. With a non-empty filter, frames are dropped until the first one whose line contains
	 * it, and every frame after that is kept. If the first frame examined doesn't match, " ... "
	 * marks the cut; e.g. filter "Foo" over frames A, Foo.run, B gives " ... ", then Foo.run and
	 * B.
	 */
	public static String formatStackTrace(StackTraceElement[] traces, int offset, String filter) {
		if (offset > traces.length - 1) {
			return "ThreadExtra.stackTraceToString() - invalid parameter: " + offset + " / " + (traces.length - 1);
		}

		StringBuilder sb = new StringBuilder();
		StringBuilder frameLine = new StringBuilder();

    	boolean matchfound = false;
		for (int i = offset; i < traces.length; i++) {
			StackTraceElement trace = traces[i];
			String className = trace.getClassName();
			String methodName = trace.getMethodName();
			int lineNumber = trace.getLineNumber();

			frameLine.setLength(0);
			frameLine.append(className).append(".").append(methodName).append(":").append(lineNumber).append("\n");

			String info = frameLine.toString();

			boolean addLine = StringUtil2.isEmpty(filter) || matchfound || info.contains(filter);

			if (addLine) {
				sb.append(className).append(".").append(methodName).append(":").append(lineNumber).append("\n");
			} else if (i == offset) {
				sb.append(" ... ");
			}

			matchfound = matchfound || addLine;

		}
		return sb.toString();
	}
}
