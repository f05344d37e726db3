/*
 * Static helpers that build and show an alert with a title, a message and one positive button.
 * Every overload funnels into the six-argument String version, and the int variants first resolve
 * resource ids to strings through the context. A non-null handler makes the dialog show from a
 * Runnable posted to that handler instead of immediately.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class SCMessageBox {

	static public void show(Context context, String caption, String message) {
		// Defaults to "Ok", with no handler and no listener.
		show(context, caption, message, "Ok");
	}

	static public void showError(Context context, String message) {
		show(context, "Error", message);
	}

	static public void showImplementMeMessage(Context context, String message) {
		show(context, "Alert", "Not implemented yet: " + message);
	}

	static public void showInfo(Context context, String message) {
		show(context, "Info", message);
	}

	static public void show(Context context, String caption, String message,
			String btnText) {
		show(context, null, caption, message, btnText, null);
	}

	static public void showImplementMeMessage(Context context) {
		show(context, "Alert", "Implement me!", "Ok");
	}

	static public void show(Context context, Handler handler, int idTitle,
			String message, int idBtn, DialogInterface.OnClickListener OnClickListener) {
		String title = context.getString(idTitle);
		String btn = context.getString(idBtn);
		show(context, handler, title, message, btn, OnClickListener);
	}

	static public void show(Context context, Handler handler, int idTitle,
			int idMessage, int idBtn, DialogInterface.OnClickListener OnClickListener) {
		String title = context.getString(idTitle);
		String msg = context.getString(idMessage);
		String btn = context.getString(idBtn);
		show(context, handler, title, msg, btn, OnClickListener);
	}

	static public void show(Context context, Handler handler, String caption,
			String message, String btnText, DialogInterface.OnClickListener OnClickListener) {
		// The builder is final so the posted Runnable can capture it.
		final AlertDialog.Builder dlg = new AlertDialog.Builder(context).setTitle(
				caption).setMessage(message);
		// A positive button is added whenever a button text is given. Without a listener the
		// button simply dismisses the dialog.
		if (btnText != null || OnClickListener != null)
			dlg.setPositiveButton(btnText, OnClickListener);

		// With a null handler the dialog shows at once on the calling thread.
		if (handler == null) {
			dlg.show();
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					dlg.show();
				}
			});
		}

	}
}
