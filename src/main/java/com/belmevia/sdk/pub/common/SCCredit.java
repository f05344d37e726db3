package com.belmevia.sdk.pub.common;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

public class SCCredit {

	/**
	 * A non-strict root lets unknown XML content be skipped, and every attribute here is optional.
	 */
	@Root(name="CallingPlan", strict=false)
	public static class CallingPlan implements Serializable {
		@Attribute(name=" Name", required=false)
		public String name;

		@Attribute(name=" Status", required=false)
		public String status;

		@Attribute(name=" MinutesLeft", required=false)
		public int minutesLeft;
	}

	
	private List<CallingPlan> _callingPlans;
	
	
	private SCMoneyAmount _moneyAmount;

	private boolean _isVat;
	
	public SCCredit(){
		
	}
	
	public SCCredit(SCMoneyAmount moneyAmount, List<CallingPlan> plans, boolean isVat){
		_moneyAmount = moneyAmount;
		_callingPlans = plans;
		_isVat = isVat;
	}

	/**
	 * Leaves the calling plan list null.
	 */
	public SCCredit(SCMoneyAmount moneyAmount, boolean isVat){
		_moneyAmount = moneyAmount;
		_isVat = isVat;
	}
	
	public SCCredit(SCCredit credit){
		// Shares the other credit's money amount and plan list objects, so a setCurrency on either
		// credit changes both.
		this(credit._moneyAmount, credit._callingPlans, credit._isVat);
	}
	
	public SCMoneyAmount getMoneyAmount(){
		return _moneyAmount;
	}
	
	public List<CallingPlan> getCallingPlans(){
		return _callingPlans;
	}
	
	public boolean isVat(){
		return _isVat;
	}
	
	public SCCurrency getCurrency(){
		return (_moneyAmount != null) ? _moneyAmount.getCurrency() : SCCurrency.None;
	}
	
	public void setCurrency(SCCurrency currency){
		if(_moneyAmount != null){
			_moneyAmount.setCurrency(currency);
		}
	}
	
	public void setMoneyAmount(SCMoneyAmount moneyAmount){
		_moneyAmount = moneyAmount;
	}
	
	public void setCallingPlans(List<CallingPlan> plans){
		_callingPlans = plans;
	}
	
	public void setVat(boolean value){
		_isVat = value;
	}
	
	public String toString(){
		
		// If the amount's own toString throws, the stack trace is printed and the text "null" is
		// returned.
		try{
			return (_moneyAmount != null) ? _moneyAmount.toString() : "null";
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return "null";
	}

	
}
