/*
 * Receives progress and status callbacks for a download identified by a key and tagged with its
 * download type.
 */
package com.belmevia.sdk.pub.richmessage;

import com.belmevia.sdk.pub.core.SCDownloadType;

public interface IDownloadListener {

    void onDownloadProgress(String key, int progress, SCDownloadType downloadType);

    void onDownloadStatus(String key, String uri, SCDownloadState status, SCDownloadType downloadType, Object... extra);
}
