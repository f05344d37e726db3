/*
 * Mail helpers: one reads the invite text from string resources, and the other builds an
 * ACTION_SEND_MULTIPLE intent with recipients, subject, body and file attachments, logs its extras
 * and starts it for a result. sendEmail returns true once the activity has been started and false
 * if any exception is thrown along the way.
 */
package com.belmevia.sdk.lib.util.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import java.io.File;
import java.util.ArrayList;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;

public class EmailIntentUtil {

    public static String getInviteEmailText(Context context) {
        return context.getString(R.string.sc_invite_email_text);
    }
	
	/**
	 * Send an e-mail, possibly with one or more attachments.
	 */
	public static boolean sendEmail(Activity activity, 
			String[] to, 
			String subject, 
			String text, 
			File... attachmentFiles){
        
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setData(Uri.parse("mailto:"));
            
            // Recipients are added only when the array has at least one entry, so a null or empty
            // array leaves EXTRA_EMAIL unset; the subject and body below follow the same
            // skip-if-empty rule.
            if(to != null && to.length > 0)
            	intent.putExtra(Intent.EXTRA_EMAIL, to);
            
            if(!StringUtil2.isEmpty(subject)) {
            	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if(!StringUtil2.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
                       
             intent.setType("message/rfc822");
             
             // Null entries in the varargs are skipped, so an array holding only nulls still adds
             // an empty EXTRA_STREAM list.
             if(attachmentFiles != null) {
            	 ArrayList<Uri> attachements = new ArrayList<Uri>();
            	 for(File file: attachmentFiles) {
            		 if(file != null) {
            			 attachements.add(Uri.fromFile(file));
            		 }
            	 }
                 intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachements);
             }
            
            Ln.d("fc_tmp", "EmailExtra.sendEmail() - intent: %s", IntentExtra2.bundleToString(intent.getExtras()));
            // DUMMY_SEND_EMAIL is what the activity's onActivityResult receives for this send.
            activity.startActivityForResult(intent, SCActivityRequestCodes.DUMMY_SEND_EMAIL);
            // True means only that an activity was started, not that any mail was sent.
            return true;
            
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }	
}
