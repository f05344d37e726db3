/*
 * Runs a ResultTask off the UI thread with AsyncTask and, after the delay set by setTimeoutMillis,
 * shows a progress dialog unless the task has already finished. A Timer fires that delay, and its
 * task returns to the UI thread through a second AsyncTask before building the dialog. When the
 * work ends, onPostExecute cancels the timer, hides the dialog, reports the outcome as a toast or
 * error dialog, and runs the matching callback. The visible flag and the dialog field are shared
 * between these paths under the instance lock.
 */
package com.belmevia.sdk.lib.util.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressTask implements Runnable{
	/**
	 * Incremented on each construction and decremented when an instance is finalized, so it counts
	 * instances not yet collected.
	 */
	private static int activeCount = 0;

	private String title = null;
	private String message = null;
	private String successMessage = null;
	private String failureMessage = null;
	private boolean showToast = true;
	
	private ResultMessageResolver resultMessageResolver = null;
	private final ResultTask task;
	/**
	 * Held weakly so a pending task does not keep the context reachable; once it is collected, no
	 * dialog is built.
	 */
	private final WeakReference<Context> contextRef;
	/**
	 * Cancelled when the work finishes; a cancelled Timer rejects new schedules, so each instance
	 * can run only once.
	 */
	private final Timer timer = new Timer();	
	private ProgressDialog progressDialog;
	/**
	 * Delay before the dialog appears; 0 shows it at once and a negative value shows none.
	 */
	private long timeoutMillis = 0;
	private boolean cancelable = false;
	private TimerTask showDialogTask;
	/**
	 * Cleared on completion, so a dialog whose timer fires afterwards is never built or shown.
	 */
	private boolean visible = true;
	private boolean succeeded = false;
	private Runnable successCallback;
	private Runnable failureCallback;
	
	public ProgressTask(Context context, ResultTask task){
		this(context, task, null, null, null, null);		
	}

	/**
	 * A null message becomes the please-wait resource when a context is given and an empty string
	 * otherwise; a null task throws IllegalArgumentException.
	 */
	public ProgressTask(Context context,
			ResultTask task, String title, String message, String successMessage, String failureMessage) {

		if (task == null)
			throw new IllegalArgumentException();

		if (message == null && context != null) {
			message = context.getResources().getString(R.string.sc_std_label_please_wait);
		}

		this.task = task;
		this.title = title;
		this.message = message == null ? "" : message;
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;
		
		this.contextRef = new WeakReference<Context>(context);
		++activeCount;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		--activeCount;
	}

	@Override
	public void run() {		
		runAsync();
	}

	private void runAsync() {

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work and schedules the dialog on the
				// timer thread.
				if(timeoutMillis >= 0){
					prepareTimeoutTask();
					timer.schedule(showDialogTask, timeoutMillis);	
				}
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				return task.run();
			}
			@Override
			protected void onPostExecute(Boolean result) {
				try{
					// Cancelling the timer here stops a dialog that has not yet appeared from
					// showing after the work ends.
					succeeded = result; 				
					if (timer != null)
						timer.cancel();
					synchronized(ProgressTask.this){
						visible = false;
						if (progressDialog != null) {
							try {							
								progressDialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressDialog = null;
						}					
					}
					
					reportResult();
					runCallbacks();
					
					// References are dropped after reporting, so callbacks set later never run.
					resultMessageResolver = null;
					failureCallback = null;
					successCallback = null;
					showDialogTask = null;			
				}catch(Exception e){
					e.printStackTrace();
				}
								
			}
		}.execute();
	}	
	
	/**
	 * A null message reports nothing. The toast uses the SDK context, not the weakly held one, and
	 * the error dialog is used only when showToast is false and the task failed.
	 */
	private void reportResult(){
		String message = resolveMessage();
		
		if(message == null){
			return;
		}
		
		if(showToast || succeeded){
			Toast.makeText(C2CallSdk.instance().getContext(), message, Toast.LENGTH_SHORT).show();	
		} else {
			showErrorDialog(message);
		}
	}
	
	private void runCallbacks(){
		// Exactly one callback runs, after the result message.
		if(succeeded){
			if(successCallback != null){
				successCallback.run();
			}
		} else {
			if(failureCallback != null){
				failureCallback.run();
			}
		}		
	}
	
	public void setOnSuccess(Runnable runnable){
		this.successCallback = runnable;
	}
	
	private void prepareTimeoutTask(){
		// The timer thread must not touch views, so this posts an empty AsyncTask whose
		// onPostExecute builds and shows the dialog on the UI thread.
		showDialogTask = new TimerTask(){
			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						try{
							Context context = contextRef.get();							
							if(context != null && visible)
								createDialog(context);
							synchronized(ProgressTask.this){
								if (progressDialog != null && visible)
									progressDialog.show();
							}		
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.execute();
			}			
		};
	}
	
	
	public void setOnFailure(Runnable runnable){
		this.failureCallback = runnable;
	}
	
	/**
	 * Leaves progressDialog null when the SDK context is unset or construction throws; an empty
	 * title or message is simply not set.
	 */
	private void createDialog(Context context){
		if(C2CallSdk.instance().getContext() == null ){
			progressDialog = null;
			return;
		}
		try{
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(cancelable);
			if (!StringUtil2.isEmpty(title)) {
				progressDialog.setTitle(title);
			}
			if (!StringUtil2.isEmpty(message)) {
				progressDialog.setMessage(message);
			}
		}catch(Exception e){
			e.printStackTrace();
			progressDialog = null;
		}					
	}
	
	/**
	 * On failure, a set resolver maps the task's result code to text; otherwise failureMessage is
	 * used.
	 */
	private String resolveMessage(){
		if(succeeded){
			return successMessage;
		} else if(resultMessageResolver != null){
			int errorCode = this.task.getResultCode();			
			return this.resultMessageResolver.getMessage(errorCode);
		} else {
			return failureMessage;
		}

	}
	
	/**
	 * The OK listener adds nothing, since the button already dismisses the dialog.
	 */
	private void showErrorDialog(String error){
		if(C2CallSdk.instance().getContext() == null){
			return;
		}
		 new AlertDialog.Builder( C2CallSdk.instance().getContext() )
         .setTitle( "Error" )
         .setMessage( error )
         .setPositiveButton( "Ok",
             new DialogInterface.OnClickListener() {
                 @Override
                public void onClick( DialogInterface dialog, int which ) {
                     
                 }
             } ).show();            
	}




	/**
	 * Must be set before run, because onPreExecute reads it once to schedule the dialog.
	 */
	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis  = timeoutMillis;
	}
}
