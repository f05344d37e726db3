/*
 * Reacts to credit update events on a single background thread. It copies the VAT flag to the
 * current profile and saves the new amount in preferences. When the amount rose above the one
 * saved before, it starts an offerwall reload on a fresh thread.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.ads.provider.base.MetaOfferProvider;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

/**
 * An event listener that handles SCCreditUpdateEvent
 *
 */
public class CreditUpdateEventListener extends BaseEventListener {

	private static CreditUpdateEventListener instance;

	/**
	 * Reloads the offerwall only when the SDK has it enabled. Any exception is swallowed, so the
	 * thread ends quietly.
	 */
	private class OfferwallThread extends Thread {
		@Override
		public void run() {
			try{
				if(C2CallSdk.instance().isUseOfferwall()){
					MetaOfferProvider.getInstance().reload();
				}
			}catch(Exception e){}

		}
	}

	private OfferwallThread offerwallThread;

	private CreditUpdateEventListener() {
		super();
	}

	private void applyCredit(SCCredit cred){
		if(cred == null)
			return;
		try{
			final String amountKey = C2CallSdk.instance().getContext().getString(R.string.key_prefCreditAmount);
			final int old_amount = PreferenceUtil.getInt(C2CallSdk.instance().getContext(), amountKey, -1);

			PreferenceUtil.putInt(C2CallSdk.instance().getContext(), amountKey, cred.getMoneyAmount().getAmount());

			// A negative stored amount, including the -1 default on the very first update, ends
			// here after the new amount is recorded, so no reload can happen.
			if(old_amount < 0)
				return;

			SCCredit old = new SCCredit(new SCMoneyAmount(old_amount, cred.getMoneyAmount()), cred.isVat());
			Ln.d("fc_tmp", "Credits update: %s / %s", old.getMoneyAmount(), cred.getMoneyAmount());
			// Example: stored 500 and new 700 starts a reload, while a new 500 or 300 does not.
			if(old.getMoneyAmount().getAmount() < cred.getMoneyAmount().getAmount()){
				try{
					// A still-running earlier reload is interrupted before a new thread replaces
					// the field, so the reload work stays off the event thread.
					if(offerwallThread != null && offerwallThread.isAlive()){
						offerwallThread.interrupt();
					}
					offerwallThread = new OfferwallThread();
					offerwallThread.start();

				}catch(Exception e){
					e.printStackTrace();
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Creates the singleton lazily under a class lock, and the base constructor registers it with
	 * the event bus at that moment.
	 */
	public static CreditUpdateEventListener getInstance(){
		if(instance == null){
			synchronized (CreditUpdateEventListener.class) {
				if(instance == null){
					instance = new CreditUpdateEventListener();
				}
			}
		}
		return instance;
	}


	@SCEventCallback(threadMode = SCThreadMode.SingleBackground)
	public void onEvent(SCCreditUpdateEvent evt){
		// The profile's VAT flag is set before the credit is applied. A null profile skips only
		// that step.
		final SCCredit cred = evt.getValue();
		final SCProfile prof = SCCoreFacade.instance().getProfile();

		if(prof != null){
			prof.setVat(cred.isVat());
		}

		applyCredit(cred);
	}
}
