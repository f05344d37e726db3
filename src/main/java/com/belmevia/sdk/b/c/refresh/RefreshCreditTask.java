/*
 * Fetches the account credit from the API client in the background and publishes it as a sticky
 * SCCreditUpdateEvent on the default EventBus. start queues a new task on one static single-thread
 * executor, so refreshes run one at a time in submission order. While a task runs it sets the
 * mediator's history-refresh flag, and the finally block clears it whether the fetch succeeded or
 * not.
 */
package com.belmevia.sdk.b.c.refresh;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.lib.util.billing.CreditsConverter;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RefreshCreditTask implements Runnable {
	private final SipMediator client;

	public RefreshCreditTask(final SipMediator client) {
		this.client = client;
	}
	
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public static void start(final SipMediator client){
		executor.execute(new RefreshCreditTask(client));
	}

	@Override
	public void run() {
		String credXml = null;
		try {
			try {
				client.setHistoryRefresh(true);
				credXml = client.getApiClient().getCredits();

				Ln.d("fc_eventlistener", "---- Credits: %s", credXml);
				// A null credit or one without a money amount is only logged, and nothing is
				// posted.
				final SCCredit credit = CreditsConverter.convertToCredits(credXml);
				if (credit != null && credit.getMoneyAmount() != null) {
					credit.getMoneyAmount().setScaleFactor(0.0001);
					// In case no credit is available, use the default currency
					if (credit.getMoneyAmount().getAmount() == 0) {
						SCCurrency currency = SCCoreFacade.instance().getDefaultCurrency();
						Ln.d("fc_eventlistener", "RefreshUserCreditThread.internalRun() - 0 credit, set default currency: %s", currency);
						// The parsed currency is replaced only when the default currency is set
						// and is not None.
						if (currency != null && currency != SCCurrency.None) {
							credit.setCurrency(currency);
						}
					}
					// Sticky posting keeps the latest credit on the bus, so subscribers that
					// register later still receive it.
					EventBus.getDefault().postSticky(new
                            SCCreditUpdateEvent(
                            SCEventSource.APP, credit));
				} else {
					Ln.d("error", "SipListener.refreshUserCredit() - credit is null.");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// credXml is still null here if getCredits itself threw.
				Ln.d("fc_tmp", "---- Bad CreditsXML: %s", credXml);
			}
		} finally {
			if (null != client) {
				client.setHistoryRefresh(false);
			}
		}
		
	}
}
