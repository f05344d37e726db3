/*
 * Builds a two-item dialog for choosing how to enter a phone number: by country or by area. Both
 * runnables check the concrete controller type and call the matching method on its phone number
 * input handler. Only SCVerifyNumberController and SCDialpadController are handled, so with any
 * other controller the items do nothing. The area summary names the current country.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadController;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberController;
import com.belmevia.sdk.pub.util.SCCountry;

public class DialogBuilderNumberChoice {
	
	public static class CountryRunnable extends BaseItemRunnable<IController<?>> {
		/**
		 * The same controller the base class receives, kept here for the instanceof dispatch in
		 * run.
		 */
		private final IController<?> _controller;
		
		public CountryRunnable(IController<?> controller) {
			super(controller);
			_controller = controller;
		}

		@Override
		public void run() {
			// handleBrowseCountry gets false for both controller types.
			if(_controller instanceof SCVerifyNumberController) {
				((SCVerifyNumberController)_controller).getPhoneNumberInputHandler().handleBrowseCountry(false);
			}
			else if(_controller instanceof SCDialpadController) {
				((SCDialpadController)_controller).getPhoneNumberInputHandler().handleBrowseCountry(false);
			}
		}
	}
	
	public static class AreaRunnable extends BaseItemRunnable<IController<?>> {
		private final IController<?> _controller;
		
		public AreaRunnable(IController<?> controller, SCCountry country) {
			super(controller);
			_controller = controller;
		}

		@Override
		public void run() {
			if(_controller instanceof SCVerifyNumberController) {
				((SCVerifyNumberController)_controller).getPhoneNumberInputHandler().onBrowseAreaClick();
			}
			else if(_controller instanceof SCDialpadController) {
				((SCDialpadController)_controller).getPhoneNumberInputHandler().onBrowseAreaClick();
			}
		}
	}
	
	
	
	/**
	 * The country item is built from resource ids, but the area item takes resolved strings
	 * because its summary must be filled in before the dialog is built.
	 */
	public static SCChoiceDialog build(IController<?> controller, SCCountry country) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		
		
		builder
			.addItem(R.string.sc_dlg_numberplan_country_title, 
					R.string.sc_dlg_numberplan_country_summary, 
					0, 
					new CountryRunnable(controller))
			.addItem(
					controller.getContext().getString(R.string.sc_dlg_numberplan_area_title), 
					controller.getContext().getString(R.string.sc_dlg_numberplan_area_summary).replaceAll("%s", country == null ? "?" : StringUtil2.nullToEmpty(country.getName())),
					0, 
					new AreaRunnable(controller, country));

		
		final SCChoiceDialog dlg = builder.build();
		
		return dlg;
	}

}
