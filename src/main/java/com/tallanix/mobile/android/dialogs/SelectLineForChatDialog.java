/*
 * A line picker for messaging. The arguments hold the callee, a new-chat flag, the default line
 * and an optional predefined message. When a line is picked and a predefined message is present,
 * the message is sent directly from that line on a background thread, the dialog closes and a
 * SelectLineDialogFinshedEvent is posted. Without a message, ServiceUtil.message receives the
 * callee, the line number and the new-chat flag.
 */
package com.tallanix.mobile.android.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.events.SelectLineDialogFinshedEvent;
import com.tallanix.mobile.android.util.ServiceUtil;
import com.tallanix.mobile.android.util.Str;

public class SelectLineForChatDialog extends SelectLineDialog {

	public static SelectLineForChatDialog create(final String number, boolean newChat, int defLine){
		return create(number, newChat, defLine, null);
	}
	
	public static SelectLineForChatDialog create(final String number, boolean newChat, int defLine, final String predefinedMessage){
		Bundle args = new Bundle();
		args.putString("com.tallanix.mobile.android.SelectLine.LINE_CALLEE", number);
		args.putBoolean("com.tallanix.mobile.android.SelectLineForChat.NEWCHAT", newChat);
		args.putInt("com.tallanix.mobile.android.SelectLine.DEFAULT", defLine);
		// The key is left out when the message is null, so getString returns null later and
		// onLineSelected takes the ServiceUtil.message branch.
		if ( predefinedMessage != null ){
			args.putString("com.tallanix.mobile.android.SelectLineForChat.PREDEFINED_MESSAGE", predefinedMessage);
		}
		return create(args);
	}
	
	public static SelectLineForChatDialog create(final Bundle args){
		SelectLineForChatDialog dlg = new SelectLineForChatDialog();
		dlg.setArguments(args);
		dlg.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
		return dlg;
	}
	
	@Override
	protected void onLineSelected(Activity ctx, final NumberData cur){
		final String predefinedMessage = getArguments().getString("com.tallanix.mobile.android.SelectLineForChat.PREDEFINED_MESSAGE");
		Ln.d("tallanix", "SelectLineForChatDialog.onLineSelected() - predefined message: %s", predefinedMessage);
		if ( !Str.isEmpty(predefinedMessage)){
			// This keeps sendMessage off the UI thread. The dialog closes and the event is posted
			// right away, without waiting for the send to finish.
			new Thread(){
				@Override
				public void run(){
					Ln.d("tallanix", "SelectLineForChatDialog.run() - sending predefined message: %s, to: %s, callerid: %s", 
							predefinedMessage, getNumber(), cur.getNumber());
					// getNumber reads the field stored in onCreate, so the callee is still
					// available after the dialog is dismissed.
					SCCoreFacade.instance().sendMessage(getNumber(), cur.getNumber(), predefinedMessage);
				}
			}.start();
			
			this.dismiss();
			
			SCCoreFacade.instance().postEvent(new SelectLineDialogFinshedEvent(), false);
			
		}
		else{
			// Defaults to false when the flag is missing.
			boolean newChat = getArguments().getBoolean("com.tallanix.mobile.android.SelectLineForChat.NEWCHAT", false);
			ServiceUtil.message(ctx, this.getNumber(), cur.getNumber(), newChat);
			this.dismiss();
		}
		
	}
}
