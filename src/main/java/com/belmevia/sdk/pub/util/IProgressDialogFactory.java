package com.belmevia.sdk.pub.util;

import android.app.ProgressDialog;
import android.content.Context;

/** Makes the progress dialog a SimpleAsyncTask shows while it runs. */
public interface IProgressDialogFactory {
	ProgressDialog createProgressDialog(Context context);
}
