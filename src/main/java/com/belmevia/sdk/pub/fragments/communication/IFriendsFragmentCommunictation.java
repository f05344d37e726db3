package com.belmevia.sdk.pub.fragments.communication;

public interface IFriendsFragmentCommunictation extends IFragmentCommunication {
}
