/*
 * Shows a toast built from a string resource or plain text at the given gravity with zero offsets;
 * any exception while creating or showing it is printed and swallowed.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void	showToast(Context this_C, int text_id, int duration, int gravity) {

		String text = this_C.getString(text_id);
		showToastText(this_C, text, duration, gravity);
	}

	public static void	showToastText(Context this_C, String text, int duration, int gravity) {

		try	{
			Toast toast = Toast.makeText(this_C, text, duration);
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
		catch(Exception ex)	{
			ex.printStackTrace();
		}
	}	

}
