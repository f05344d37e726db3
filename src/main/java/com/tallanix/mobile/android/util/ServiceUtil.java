/*
 * Wraps the account, calling and messaging flows on top of the SDK facade and the line manager.
 * Login and logout bracket a session: a successful login finishes any pending credit purchases,
 * and logout tears down the SDK, Firebase and Beacon sessions and the stored line table before
 * returning to the start screen. Call and message first resolve which line to use, store it as the
 * default line, and then open the matching screen. The `WithLineSelect` variants skip that
 * resolution when a default line exists and otherwise show a line-picking dialog.
 */
package com.tallanix.mobile.android.util;

import android.app.Activity;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.billing.util.IabException;
import com.belmevia.sdk.pub.billing.util.Purchase;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.google.firebase.auth.FirebaseAuth;
import com.melvinia.beacon.Beacon;
import com.j256.ormlite.table.TableUtils;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.CallActivity;
import com.tallanix.mobile.android.activities.Chat20Activity;
import com.tallanix.mobile.android.activities.MainTabActivity;
import com.tallanix.mobile.android.activities.NewMessageActivity;
import com.tallanix.mobile.android.activities.StartActivity;
import com.tallanix.mobile.android.core.Pref;
import com.tallanix.mobile.android.data.billing.BillingProductNew;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.dialogs.SelectLineForCallDialog;
import com.tallanix.mobile.android.dialogs.SelectLineForChatDialog;
import com.tallanix.mobile.android.events.SelectLineDialogFinshedEvent;

import java.util.List;

public class ServiceUtil {
	/**
	 * Returns the SDK's login code unchanged, with -1000 for null credentials and 0 for success.
	 * Only on success is the help-button preference reset and pending purchases finished. Any
	 * failure in those follow-up steps is printed and does not alter the returned code.
	 */
	public static int login(final SCCredentials cred) {
		Ln.d("tallanix", "ServiceUtil.login() - cred: %s", cred);
		if(cred == null) {
			return -1000;
		}
		
		int result = SCCoreFacade.instance().login(cred.username, cred.password, true);

		if (result == 0 /* Succeeded */) {
			try {
				// Reset help button
				Pref.global().setShowHelpButtonOnLogin(null);
				finishOpenPurchases();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Queries the inventory and finishes only purchases whose SKU is not a line product, leaving
	 * line purchases open. Each purchase has its own try block, so one failure does not stop the
	 * rest. The outer catch also swallows a failed inventory query.
	 */
	private static void finishOpenPurchases() throws IabException {
		Ln.d("c2app", "ServiceUtil.finishOpenPurchases()");
		
		try {
			for (Purchase p: SCBillingManager.instance().queryInventory().getAllPurchases()) {
				try {
					final boolean isCreditProduct = !BillingProductNew.isLineProduct(p.getSku());

					Ln.d("c2app", "ServiceUtil.login() - try finish purchase: %s, isCreditProduct: %b", p, isCreditProduct);

					if (isCreditProduct) {
						SCBillingManager.instance().finshPurchase(p, false);
					}
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
		catch (Throwable t) { t.printStackTrace(); }

	}

	/**
	 * The line id handed to the call screen is 0 when `xcaller` is null (the caller uses the
	 * profile's own number), the cached line's id when `xcaller` is cached, and -1 when it is not.
	 */
	public static void call(final Activity ctx, final String number, String xcaller) {
		Ln.d("tallanix", "ServiceUtil.call() - number: %s, xcaller: %s", number, xcaller);

		int lineId = 0;
		if(xcaller == null) {
			xcaller = SCProfileHandler.instance().getProfile().getOwnNumber();
		}
		else {
			final NumberData numData = NumberManager.instance().getCached(xcaller);

			Ln.d("tallanix", "ServiceUtil.call() - found line for xcaller %s: %s", xcaller, numData);

			if(numData != null) {
				lineId = numData.getId();
			}
			else {
				lineId = -1;
			}
		}

		NumberManager.instance().setDefaultLineNumber(lineId);

		// The call screen is launched before the call is placed, and the SDK call then runs on its
		// own thread, off the calling thread.
		Intent intent = new Intent(ctx, CallActivity.class);
		intent.putExtra("com.belmevia.sdk.data_id", number);
		intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_callbar);
		intent.putExtra("com.tallanix.mobile.android.Callbar.LINE_ID", lineId);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);

		// A final copy is needed because `xcaller` is reassigned above and the anonymous thread
		// can only capture effectively final locals.
		final String fxcaller = xcaller;

		new Thread() {
			@Override
			public void run() {
				SCCoreFacade.instance().call(number, fxcaller, false, false);
			}
		}.start();
	}

	/**
	 * Unlike `call`, this uses `getCachedOrDefault` and keeps line id 0 when nothing is found.
	 * `newMessage` opens the compose screen without number or line; otherwise the chat screen
	 * opens for `number` on the resolved line.
	 */
	public static void message(final Activity ctx, final String number, String xcaller, boolean newMessage) {
		Ln.d("tallanix", "ServiceUtil.message() - number: %s, xcaller: %s", number, xcaller);

		int lineId = 0;
		if(xcaller == null) {
			xcaller = SCProfileHandler.instance().getProfile().getOwnNumber();
		}
		else {
			final NumberData numData = NumberManager.instance().getCachedOrDefault(xcaller);

			Ln.d("tallanix", "ServiceUtil.message() - found line for xcaller %s: %s", xcaller, numData);

			if(numData != null) {
				lineId = numData.getId();
			}
		}

		NumberManager.instance().setDefaultLineNumber(lineId);

		if(newMessage) {
			Intent intent = new Intent(ctx, NewMessageActivity.class);
			intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_new_message);
			ctx.startActivity(intent);
		}
		else {
			Intent intent = new Intent(ctx, Chat20Activity.class);
			intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_board20_activity);
			intent.putExtra("com.belmevia.sdk.userid", number);
			intent.putExtra("com.tallanix.mobile.android.board.Board.LINEID", lineId);
			ctx.startActivity(intent);
		}
	}
	
	/**
	 * With a default line, the call goes straight out from that line's number; otherwise the user
	 * picks a line in a dialog.
	 */
	public static void callWithLineSelect(Activity ctx, String number) {
		NumberData numData = NumberManager.instance().getDefaultOrNull();
		if(numData != null) {
			ServiceUtil.call(ctx, number, numData.getNumber());
		}
		else {
			SelectLineForCallDialog.create(number, 0).show(ctx.getFragmentManager(), "dlg_select_line");
		}
	}
	
	public static void messageWithLineSelect(Activity ctx, String number) {
		NumberData numData = NumberManager.instance().getDefaultOrNull();
		if(numData != null) {
			ServiceUtil.message(ctx, number, numData.getNumber(), false);
		}
		else {
			SelectLineForChatDialog dlg = SelectLineForChatDialog.create(number, false, 0);
			// Only this overload limits the dialog to SMS-capable numbers.
			dlg.smsNumbersOnly = true;
			dlg.show(ctx.getFragmentManager(), "dlg_select_line");
		}
	}
	
	/**
	 * Three cases: with a default line and a non-empty message, the message is sent directly; with
	 * a default line alone, the chat screen opens; with no default line, the dialog receives the
	 * message to send later.
	 */
	public static void messageWithLineSelect(Activity ctx, final String number, final String predefinedMessage) {
		final NumberData numData = NumberManager.instance().getDefaultOrNull();
		if(numData != null && !Str.isEmpty(predefinedMessage)) {
			// Sent from the default line as the line dialog sends it once a line is picked.
			new Thread() {
				@Override
				public void run() {
					SCCoreFacade.instance().sendMessage(number, numData.getNumber(), predefinedMessage);
				}
			}.start();
			// The finished event is posted right after the send thread starts, without waiting for
			// the send to complete.
			SCCoreFacade.instance().postEvent(new SelectLineDialogFinshedEvent(), false);
		}
		else if(numData != null) {
			ServiceUtil.message(ctx, number, numData.getNumber(), false);
		}
		else {
			SelectLineForChatDialog dlg = SelectLineForChatDialog.create(number, false, 0, predefinedMessage);
			dlg.show(ctx.getFragmentManager(), "dlg_select_line");
		}
	}

	/**
	 * Background work logs out of the SDK and then clears the sessions and the line table. The
	 * returned value is the SDK logout result, and cleanup errors are only printed. `onFinished`
	 * then returns to the start screen and closes `ctx`.
	 */
	public static void logout(final Activity ctx) {
		SimpleAsyncTask<Boolean> t = new SimpleAsyncTask<Boolean>(ctx, 0L, null, null) {
			@Override
			protected Boolean doInBackground(Void... params) {

				boolean ret = SCCoreFacade.instance().logout();
				try {
					clearFirebaseSession();
					Beacon.logout();
					List<NumberData> numbers = NumberData.dao().queryForAll();
					// The line table is cleared only when the query returned at least one row.
					if(numbers.size() > 0)
						TableUtils.clearTable(NumberData.dao().getConnectionSource(), NumberData.class);
				} catch (Exception e) {
					e.printStackTrace();
				}


				return ret;
			}

			@Override
			protected void onFinished() {
				MainTabActivity.running = false;
				Intent intent = new Intent(ctx, StartActivity.class);
				ctx.startActivity(intent);
				ctx.finish();
			}
		};

		t.execute();
	}

	/**
	 * Signs out only when a Firebase user is present, and returns true on every path.
	 */
	public static boolean clearFirebaseSession() {
		Ln.d("c2app", "ServiceUtil.clearFirebaseSession()");

		FirebaseAuth auth = FirebaseAuth.getInstance();
		if(auth.getCurrentUser() != null) {
			auth.signOut();
		}

		return true;

	}
}
