/*
 * Lets a host forward back presses; the boolean reports whether they were handled.
 */
package com.belmevia.sdk.pub.fragments.communication;

public interface IFragmentCommunication {
	boolean onBackPressed();
}
