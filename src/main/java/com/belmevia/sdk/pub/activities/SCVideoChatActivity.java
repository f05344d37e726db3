package com.belmevia.sdk.pub.activities;

/**
 * The video chat screen: the video call screen started by openVideoChat with its own layout.
 */
public class SCVideoChatActivity extends SCVideoCallActivity {
}
