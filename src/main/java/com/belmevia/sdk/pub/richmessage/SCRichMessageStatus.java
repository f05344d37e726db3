package com.belmevia.sdk.pub.richmessage;

/**
 * Status of Rich Message
 *
 */

public class SCRichMessageStatus {
    /**
     * NONE is -1, so a fresh status differs from ERROR, which is 0; set() does not check the
     * range.
     */
    public static final int NONE		= -1;
    public static final int ERROR		= 0;
    public static final int START		= 1;
    public static final int PROGESS		= 2;
    public static final int FINISH		= 3;
    public static final int THUMB		= 4;
    public static final int STOPPED		= 5;
    
    /**
     * The status to be set. e.g. NONE, ERROR, START, PROGESS, FINISH.. 
     */
    public int 		status	= NONE;
    /**
     * The status value. Depends on the current status e.g. percent for the PROGESS status.
     */
    public int 		value 	= 0;
    
    /**
     * Optional description of this status
     */
    public String 	description = null;
     
    public SCRichMessageStatus(int status){
    	// The value defaults to 0 and the description to null.
    	this(status, 0);
    }
    
    /*----------------------------------------------------*/
    public SCRichMessageStatus(int status, int value){
    	this (status, value, null);
    }

    /*----------------------------------------------------*/
    public SCRichMessageStatus(int status, int value, String description){
    	set(status, value, description);
    }
    
    /*----------------------------------------------------*/
    public void set(int status){
    	set(status, this.value);
    }
    
    /*----------------------------------------------------*/
    public void set(int status, int value){
    	set(status, value, null);
    }
    
    /*----------------------------------------------------*/
    public void set(int status, int value, String description){
    	// Every overload ends here, so set(status) keeps the current value but resets description
    	// to null.
    	this.status 		= status;
    	this.value 			= value;
    	this.description 	= description;
    }

	@Override
	public String toString() {
		return "RichMessageStatus [status=" + status + ", value=" + value + ", description=" + description + "]";
	}
}
