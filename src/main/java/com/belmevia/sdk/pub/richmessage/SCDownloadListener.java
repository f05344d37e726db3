/*
 * Reacts to download callbacks for the rich messaging manager. Only a Finished status does
 * anything, and then it calls two deprecated helpers that only log a warning and the download
 * details; progress callbacks do nothing.
 */
package com.belmevia.sdk.pub.richmessage;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.SCDownloadType;

import java.util.Arrays;

public class SCDownloadListener implements IDownloadListener {

    private final SCRichMessagingManager _manager;

    /**
     * Package-private, so instances are built from within this package.
     */
    SCDownloadListener(SCRichMessagingManager manager) {
        this._manager = manager;
    }


    @Deprecated
    private void saveToMediaStore(String messageID, String uri, SCDownloadType downloadType, Object[] extra) {
        Ln.w("fc_error", "* * * Warning: DownloadListener.saveToMediaStore() - deprecated");
        Ln.d("fc_tmp", "SCDownloadListener.saveToMediaStore() - key: %s, uri: %s, downloadType: %s, args: %s", messageID, uri, downloadType, Arrays.toString(extra));
    }

    @Deprecated
    private void updateMessageTable(SCDownloadState status, String messageID, String uri, SCDownloadType downloadType, Object[] extra) {
        Ln.w("fc_error", "* * * Warning: DownloadListener.updateMessageTable() - deprecated");
        Ln.d("fc_tmp", "SCDownloadListener.updateMessageTable() - status: %s, key: %s, uri: %s, downloadType: %s, args: %s", status, messageID, uri, downloadType, Arrays.toString(extra));
    }


    @Override
    public synchronized void onDownloadStatus(String key, String uri, SCDownloadState status, SCDownloadType downloadType, Object... args) {
        Ln.d("fc_tmp", "SCDownloadListener.onDownloadStatus() - %s / %s / %s / %s", key, uri, status, Arrays.toString(args));

        switch (status) {
            case Finished:
                saveToMediaStore(key, uri, downloadType, args);
                updateMessageTable(status, key, uri, downloadType, args);
                break;
            default:

                break;
        }
    }


    @Override
    public void onDownloadProgress(String messageId, int progress, SCDownloadType downloadType) {

    }
}
