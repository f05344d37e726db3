/*
 * Friends fragment contract adding a search query and a mask filter.
 */
package com.belmevia.sdk.pub.fragments.communication;

public interface IFriendsFragmentCommunictation extends IFragmentCommunication {
	void searchQuery(String query);
	void setFilter(int mask);
}
