/*
 * Board fragment contract that adds narrowing the board to one user.
 */
package com.belmevia.sdk.pub.fragments.communication;

public interface IBoardFragmentCommunictation extends IFragmentCommunication {
	void setFilterByUserid(String userId);
}
