/*
 * Each report method except reportPickupPoints checks the static useActivtyReports flag first and
 * returns at once when it is false, its default, so nothing reaches the mediator until
 * setUseActivityReports(true) is called. reportPickupPoints always sends and passes back the
 * mediator's boolean result. Progress methods add the int as a decimal string under "progress";
 * start, end and event methods send no progress key.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

import java.util.HashMap;

/**
 * Builds activity reports as string maps (type, status, reference and, for progress, progress) and
 * sends them through C2CallServiceMediator.
 */
public class SCActivity {

	/**
	 * Activity type names sent under "type"; being public and not final, reassigning one changes
	 * what every later report of that kind sends.
	 */
	public static String AT_SuccessfulUserInvite = "SuccessfulUserInvite";
	public static String AT_TimelineVideo = "TimelineVideo";
	public static String AT_BroadcastVideo = "BroadcastVideo";
	public static String AT_BroadcastAttend = "BroadcastAttend";
	public static String AT_FeaturedContentInfoRequest = "FeaturedContentInfoRequest";
	public static String AT_PickupPoints = "PickupPoints";
	public static String AT_BroadcastPresentation = "BroadcastPresentation";
	public static String AT_BroadcastComment = "BroadcastComment";
	
	/**
	 * Status values sent under "status": Start, End and Progress serve the paired methods below,
	 * Event the one-shot reports.
	 */
	public static String ST_Start = "Start";
	public static String ST_End = "End";
	public static String ST_Progress = "Progress";
    public static String ST_Event = "Event";

	/**
	 * A plain static boolean, false until set, read without synchronization by each report call.
	 */
	public static boolean useActivtyReports;
	

	/**
	 * One-shot Event report carrying the reference, skipped while reports are off.
	 */
	public static void reportFeaturedContentInfoRequest(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_FeaturedContentInfoRequest);
		params.put("status", ST_Event);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	/**
	 * Ignores useActivtyReports and always sends, with the location as reference; the result is
	 * whatever reportActivity returns.
	 */
	public static boolean reportPickupPoints(String location) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_PickupPoints);
		params.put("status", ST_Event);
		params.put("reference", location);
		
		return C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	/**
	 * One-shot Event report; a null reference is still put into the map as a null value.
	 */
	public static void reportSuccessfulUserInvite(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_SuccessfulUserInvite);
		params.put("status", ST_Event);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	

	
	
	/**
	 * The int becomes text by string concatenation, so 42 gives "42" and -1 gives "-1"; no range
	 * check is made.
	 */
	public static void reportTimelineVideo(String reference, int progress) {
		if(!useActivtyReports)
			return;
		final String strProgress = "" + progress;

		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_TimelineVideo);
		params.put("status", ST_Progress);
		params.put("reference", reference);
		params.put("progress", strProgress);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	/**
	 * Start and End reports carry only type, status and reference.
	 */
	public static void reportTimelineVideoStart(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_TimelineVideo);
		params.put("status", ST_Start);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	public static void reportTimelineVideoEnd(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_TimelineVideo);
		params.put("status", ST_End);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}

	/**
	 * Same map layout as reportTimelineVideo, with BroadcastVideo as the type.
	 */
	public static void reportBroadcastVideo(String reference, int progress) {
		if(!useActivtyReports)
			return;
		
		final String strProgress = "" + progress;

		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastVideo);
		params.put("status", ST_Progress);
		params.put("reference", reference);
		params.put("progress", strProgress);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	public static void reportBroadcastVideoStart(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastVideo);
		params.put("status", ST_Start);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	public static void reportBroadcastVideoEnd(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastVideo);
		params.put("status", ST_End);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}

	
	/**
	 * Progress report for attending a broadcast; a fresh map is built on every call.
	 */
	public static void reportBroadcastAttend(String reference, int progress) {
		if(!useActivtyReports)
			return;
		
		final String strProgress = "" + progress; 
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastAttend);
		params.put("status", ST_Progress);
		params.put("reference", reference);
		params.put("progress", strProgress);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	public static void reportBroadcastAttendStart(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastAttend);
		params.put("status", ST_Start);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
		
	public static void reportBroadcastAttendEnd(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastAttend);
		params.put("status", ST_End);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}

	
	/**
	 * Progress report typed BroadcastPresentation, with the same three-step Start, Progress and
	 * End set as the other kinds.
	 */
	public static void reportBroadcastPresentation(String reference, int progress) {
		if(!useActivtyReports)
			return;
		
		final String strProgress = "" + progress;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastPresentation);
		params.put("status", ST_Progress);
		params.put("reference", reference);
		params.put("progress", strProgress);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	public static void reportBroadcastPresentationStart(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastPresentation);
		params.put("status", ST_Start);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	public static void reportBroadcastPresentationEnd(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastPresentation);
		params.put("status", ST_End);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	
	/**
	 * One-shot Event report for a comment, skipped while reports are off.
	 */
	public static void reportBroadcastComment(String reference) {
		if(!useActivtyReports)
			return;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", AT_BroadcastComment);
		params.put("status", ST_Event);
		params.put("reference", reference);
		
		C2CallServiceMediator.getInstance().reportActivity(params);
	}
	

	/**
	 * Sets the flag that every report method except reportPickupPoints checks before building its
	 * map.
	 */
	public static void setUseActivityReports(boolean value) {
		useActivtyReports = value;
	}
	
	
}
