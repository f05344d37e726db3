/*
 * Handles the result of a PICK_NUMBER request by querying the returned contact URI for the phone
 * number and display name.
 */
package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;

public class SCPickNumberResultHandler extends SCBaseResultHandler {	
	
	private static final String[] PROJECTION = new String[] {
	    Phone.NUMBER,
	    Phone.DISPLAY_NAME
	};
	

	/**
	 * Returns true only for a successful PICK_NUMBER result whose URI yields at least one row. A
	 * different request code, a cancelled result, a missing URI or an empty query returns false.
	 * The number and name of each row are read and logged.
	 */
	public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "SCPickNumberResultHandler.onActivityResult() - requestCode: %d, resultCode: %d, intent: %s", requestCode, resultCode, data);
		
        if (requestCode == SCActivityRequestCodes.PICK_NUMBER && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            if (contactData == null) {
                return false;
            }
            // PROJECTION fixes the column order, so index 0 is the number and index 1 is the
            // display name.
            Cursor c =  context.getContentResolver().query(contactData, PROJECTION, null, null, null);
            if (c == null || c.getCount() == 0) {
            	if (c != null) {
            		c.close();
            	}
            	return false;
            }
            
            // The finally block closes the cursor even if reading a row throws.
            try {
				while (c.moveToNext()) {
				    String number = c.getString(0); 
				    String name = c.getString(1);
				    
				    Ln.d("fc_tmp", "SCPickNumberResultHandler.onActivityResult() - number: %s, name: %s", number, name);
				}
            }
            finally{
            	c.close();
            }
            return true;
        }

		
		return false;
	}
    
    
    

}
