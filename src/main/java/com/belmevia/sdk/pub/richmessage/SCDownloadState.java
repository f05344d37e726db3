/*
 * Download lifecycle states, each with a fixed integer code from -1 to 4; Stopped, Finished and
 * Error count as terminal.
 */
package com.belmevia.sdk.pub.richmessage;

public enum SCDownloadState {
    None(-1),
    Started(0),
    Pending(1),
    Stopped(2),
    Finished(3),
    Error(4);

    private final int _value;

    SCDownloadState(int value) {
        _value = value;
    }

    public boolean isTermination() {
        switch (this) {
            case Stopped:
            case Finished:
            case Error:
                return true;
            default:
                return false;
        }
    }

    /**
     * Example: Finished returns 3.
     */
    public int value() {
        return _value;
    }
}
