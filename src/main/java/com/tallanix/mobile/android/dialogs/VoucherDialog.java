/*
 * A voucher entry dialog. The positive button opens a confirmation alert, and confirming it calls
 * redeemVoucher. For non-empty input, redeemVoucher redeems the voucher on an AsyncTask behind a
 * progress dialog that cannot be cancelled, then shows a result toast, refreshes the credit and
 * closes both dialogs.
 */
package com.tallanix.mobile.android.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.util.Str;

/**
 * A dialog to enter and redeem voucher codes. <br>
 */
public class VoucherDialog extends InputTextDialog {

	private ProgressDialog _progressDialog;

	public VoucherDialog(Context context) {
		super(context);
	}

	public VoucherDialog(Context context, int inputType) {
		super(context, inputType);
	}

	@Override
	protected String createTitle(){
		return getContext().getString(R.string.sw_voucher_title);
	}

	@Override
	protected void onPositiveClicked(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
		dlg.setTitle(R.string.sw_dlg_voucher_confirm_title)
		.setMessage(R.string.sw_dlg_voucher_confirm_text)
		.setNegativeButton(R.string.sc_std_btn_cancel, null)
		.setPositiveButton(R.string.sc_std_btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dlg, int which) {
				redeemVoucher();
			}
		});

		dlg.create().show();
	}

	public void redeemVoucher() {
		// With empty input, the method returns without any feedback and the dialog stays open.
		if ( Str.isEmpty(getInputText())){
			return;
		}

		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				// A progress dialog left over from an earlier run is dismissed before the new one
				// replaces it.
				if ( _progressDialog != null )
					_progressDialog.dismiss();

				_progressDialog = new ProgressDialog(getContext(), R.style.AppThemeDialog);
				_progressDialog.setCancelable(false);
				_progressDialog.setMessage(VoucherDialog.this.getContext().getString(R.string.sc_msg_std_please_wait));
				_progressDialog.show();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				return SCCoreFacade.instance().redeemVoucher(getInputText());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A null result counts as a failure.
				if ( result != null && result ){
					Toast.makeText(getContext(), R.string.sw_voucher_success, 80).show();
				}
				else{
					Toast.makeText(getContext(), R.string.sw_voucher_failed, 80).show();
				}
				// The credit is refreshed after both success and failure.
				SCCoreFacade.instance().updateCredit();
				if ( _progressDialog != null )
					_progressDialog.dismiss();

				dismiss();
			};

		}.execute();
	}

}
