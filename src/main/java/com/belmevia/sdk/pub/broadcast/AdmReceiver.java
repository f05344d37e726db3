/*
 * Subclass of c whose only code passes AdmService.class to the superclass constructor.
 */
package com.belmevia.sdk.pub.broadcast;

import a.a.a.a.c;

import com.belmevia.sdk.pub.services.intentservices.AdmService;

public class AdmReceiver extends c {

	public AdmReceiver() {
		super(AdmService.class);
	}

}
