package com.belmevia.lib.video;

/** Receiver of a video handler's notifications; set with VideoHandler.setDelegate. */
public interface VideoHandlerDelegate {
}
