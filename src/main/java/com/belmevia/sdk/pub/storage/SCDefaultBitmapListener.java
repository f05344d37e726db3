/*
 * Records the last delivered bitmap and a loaded flag, then forwards to the overridable
 * onBitmapLoaded; the other callbacks do nothing.
 */
package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;

public class SCDefaultBitmapListener implements SCBitmapManager.IBitmapListener {
    private Bitmap _bitmap;
    private boolean _isLoaded;

    public SCDefaultBitmapListener() {

    }

    public Bitmap getLoadedBitmap() {
        return _bitmap;
    }

    /**
     * Final, so the recording always happens before the hook.
     */
    @Override
    public final void onRemoteBitmapLoaded(Bitmap result, String url) {
        _isLoaded = true;
        _bitmap = result;
        onBitmapLoaded(result, url);
    }


    protected void onBitmapLoaded(Bitmap result, String url) {}

    @Override
    public void onProfileBitmapLoaded() {}

    @Override
    public int getDefaultPictureResource() {
        return 0;
    }

}
