package com.belmevia.sdk.pub.activities.common;

/**
 * Request codes passed to startActivityForResult and checked again in onActivityResult, so each
 * value must stay distinct. The value 2 is not assigned.
 */
public interface SCActivityRequestCodes {

	/** Pick a Number from the Address Book... */
	public static final int PICK_NUMBER = 1;
	
	/** Choose a friend from own contact list */
	public static final int PICK_FRIEND = 3;
	
	/** Choose an image from media store */
	public static final int PICK_IMAGE = 4;
	
	
	/** Choose a video from media video */
	public static final int PICK_VIDEO = 5;	

	/** Take a phot with device camera */
	public static final int TAKE_PHOTO = 6;
		
	/** Take a video with device camera */
	public static final int TAKE_VIDEO = 7;
	
	/** Record an audio message */
	public static final int RECORD_AUDIO = 8;
	
	/** Pick a location (manually or from device location) */
	public static final int PICK_LOCATION = 9;
	
	/** Pick a contact from the phones address book */
	public static final int PICK_CONTACT = 10;

	/** Crop a selected Photo */
	public static final int CROP_PHOTO = 11;
	
	public static final int DUMMY_SEND_EMAIL = 12;

	public static final int TAKE_PHOTO_OR_VIDEO = 13;

	public static final int PICK_PHOTO_OR_VIDEO = 14;

	/**
	 * COUNT is a fixed number, not computed from the codes above, so adding a code does not change
	 * it.
	 */
	public static final int COUNT = 13;
}
