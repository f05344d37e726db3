/*
 * Builds the add-credit choice dialog with three items, each bound to a Runnable holding the
 * controller: an offerwall screen, a credit card item and voucher entry. The voucher path runs
 * from the input dialog to handleRedeemVoucher and then to a background redeem call through
 * C2CallServiceMediator, which refreshes the user credit when it succeeds.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Activity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.inputdialog.DialogResult;
import com.belmevia.sdk.inputdialog.DismissListener;
import com.belmevia.sdk.inputdialog.InputTextDialog;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class DialogBuilderAddCredit {

	public static SCChoiceDialog build(IController<?> controller) {

		
		SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		
		// Items appear in the order added; the third argument 0 gives them no drawable, unlike the
		// add-friend items.
		builder
			.addItem(R.string.sc_dlg_addcredit_offerwall_title, R.string.sc_dlg_addcredit_offerwall_summary, 0, new OfferRunnable(controller))
			.addItem(R.string.sc_dlg_addcredit_creditcard_title, R.string.sc_dlg_addcredit_creditcard_summary, 0, new CreditRunnable(controller))
			.addItem(R.string.sc_dlg_addcredit_voucher_title, R.string.sc_dlg_addcredit_voucher_summary, 0, new VoucherRunnable(controller));
			
		return builder.build();
			

	}

	/**
	 * Returns early on a null or empty code, or when the controller has no activity, because the
	 * task is built with that activity and its strings.
	 */
	private static void handleRedeemVoucher(IController<?> controller, String value) {
		if(StringExtra.isNullOrEmpty(value)) {
			return;
		}
		
		final Activity activity = controller.getContextActivity();
		final String code = value;
		
		if(activity == null) {
			return;
		}
		
		// The two strings are passed as the task's success and failure messages; onSuccess
		// refreshes the credit so the redeemed amount becomes visible.
		new SimpleAsyncTask<Boolean>(activity, 0L, activity.getString(R.string.sc_msg_voucher_success), activity.getString(R.string.sc_msg_voucher_failed)) {
			@Override
			protected Boolean doInBackground(Void... params) {
				
				return C2CallServiceMediator.getInstance().redeemVoucher(code);

			}
			
			@Override
			protected void onSuccess(Boolean result) {
				C2CallServiceMediator.getInstance().refreshUserCredit();
			}
		}.execute();
		
	}

	public static class CreditRunnable extends BaseItemRunnable<IController<?>> {	
		public CreditRunnable(IController<?> controller) {
			super(controller);
		}
		@Override
		public void run() {
			Ln.w("fc_error", "* * * Warning: DialogBuilderAddCredit.creditRunnable - implement me!");
			
		}
		
	}

	
	public static class OfferRunnable extends BaseItemRunnable<IController<?>> {	
		public OfferRunnable(IController<?> controller) {
			super(controller);
		}
		@Override
		public void run() {
			// Opens the offerwall only when the controller's context is itself an Activity; any
			// other context does nothing.
			Activity activity = null;
			if(getContext() instanceof Activity) {
				activity = (Activity) getContext();
			}
			
			if(activity != null) {
				C2CallSdk.startControl().openOfferwall(activity, null, R.layout.sc_offerwall, StartType.Activity);	
			}
		}
		
	
	}
	
	public static class VoucherRunnable extends BaseItemRunnable<IController<?>> {	
		public VoucherRunnable(IController<?> controller) {
			super(controller);
		}
		@Override
		public void run() {
			// Reads the text from the dialog itself on a positive dismiss; any exception there is
			// printed and swallowed so the dismiss callback does not throw.
			final InputTextDialog voucherDialog = new InputTextDialog(getContext());
			voucherDialog.setTitle(getContext().getString(R.string.sc_dlg_voucher_title));
			voucherDialog.setDismissListener(new DismissListener() {
				
				@Override
				public void onDismiss(DialogResult res, Object... data) {
					try {
						if (res == DialogResult.Positive) {
							String txt = voucherDialog.getText();
							handleRedeemVoucher(getController(), txt);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			voucherDialog.show();
			
		}
		
	}
	

}
