/*
 * Shows toasts either from a resource id or a string, optionally posted through a `Handler`, and
 * can repeat a short toast to keep it visible longer.
 */
package com.tallanix.mobile.android.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastExtra {
	/**
	 * A background thread re-shows the short toast every 1750 ms, adding the measured time, until
	 * the total exceeds `timeMs`. For 5000 ms, it shows at about 0, 1750 and 3500 ms and stops at
	 * 5250 ms. A `timeMs` of 0 still shows once.
	 */
	public static void showFor(final Toast toast, final long timeMs) {
		toast.setDuration(Toast.LENGTH_SHORT);
		Thread thread = new Thread() {
			long timeElapsed = 0;
			
			@Override
			public void run() {
				try {
					while(timeElapsed <= timeMs) {
						long start = System.currentTimeMillis();
						toast.show();
						Thread.sleep(1750);
						timeElapsed += (System.currentTimeMillis() - start);
					}
				} catch(InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	public static void showToast(final Context ctx, final Handler h, final int messageRef, final int duration, final int gravity) {

        Runnable r = new Runnable() {
			@Override
			public void run() {
				showToast(ctx, messageRef, duration, gravity);				
			}
        };

        // Without a handler the toast is shown on the current thread.
        if(h != null)
            h.post(r);
        else
            r.run();
	}

    public static void showToast(final Context ctx, final int messageRef, final int duration, final int gravity) {
        String message = ctx.getString(messageRef);
        showToast(ctx, message, duration, gravity);
    }

    public static void showToast(final Context ctx, final Handler h,  final String message, final int duration, final int gravity) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                showToast(ctx, message, duration, gravity);
            }
        };

        if(h != null)
            h.post(r);
        else
            r.run();
    }

	public static void showToast(final Context ctx, final String message, final int duration, final int gravity) {
		// Failures while building or showing the toast are printed, not thrown.
		try {
			Toast toast = Toast.makeText(ctx, message, duration);
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
