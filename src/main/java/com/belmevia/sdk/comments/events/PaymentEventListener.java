/*
 * Opens the payment URL carried by each payment event, on a single background thread. The
 * singleton registers itself on the event bus when getInstance first creates it.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.IntentUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCSaferPayEvent;

/**
 * An event listener that handles SCSaferPayEvent by opening its payment URL
 *
 *
 */
public class PaymentEventListener extends BaseEventListener {

	private static PaymentEventListener instance;

	private PaymentEventListener() {
		super();
	}

	public static PaymentEventListener getInstance(){
		if(instance == null){
			synchronized (PaymentEventListener.class) {
				if(instance == null){
					instance = new PaymentEventListener();
				}
			}
		}
		return instance;
	}

	@SCEventCallback(threadMode = SCThreadMode.SingleBackground)
	public void onEvent(SCSaferPayEvent evt){
		Ln.d("fc_tmp", "PaymentEventListener.onEvent() - evt: %s", evt);
		// The URL is passed on exactly as the event delivers it, with no null or format check
		// here.
		IntentUtil2.openUrl(C2CallSdk.context(), evt.getURL());
	}
}
