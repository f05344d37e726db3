/*
 * Holds one process-wide default currency in an eagerly created instance, read and written through
 * a getter and setter that each log the value.
 */
package com.belmevia.sdk.runtime;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCCurrency;

public class CurrencyManager {
	
	private static CurrencyManager instance = new CurrencyManager();
	
	/**
	 * Stays None until setDefaultCurrency runs; the setter accepts any value, null included.
	 */
	private SCCurrency defaultCurrency = SCCurrency.None;
	
	private CurrencyManager(){
		
	}

	public static CurrencyManager getInstance(){
		return instance;
	}
	
		
	/**
	 * <b>SDK Internal</b>
	 */
	public SCCurrency getDefaultCurrency() {
		Ln.d("fc_tmp", "SCCurrencyManager.getDefaultCurrency() - %s", defaultCurrency);
		return defaultCurrency;
	}


	/**
	 * <b>SDK Internal</b>
	 */
	public void setDefaultCurrency(SCCurrency defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
		Ln.d("fc_tmp", "SCCurrencyManager.setDefaultCurrency() - %s", defaultCurrency);

	}	

}
