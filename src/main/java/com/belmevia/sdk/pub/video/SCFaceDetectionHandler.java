/*
 * Couples a face detection provider, which turns a raw frame into a result of type T, with a
 * listener that receives that result; the preview dispatcher calls detectFaces once per frame. The
 * setters can replace the provider and the listener separately.
 */
package com.belmevia.sdk.pub.video;

public class SCFaceDetectionHandler<T> {
    public  SCFaceDetectionHandler(IFaceDetectionProvider<T> provider, IFaceDetectionListener<T> listener){
        _provider = provider;
        _listener = listener;
    }

    // Runs the provider on a frame and notifies the listener if something was detected.
    public void detectFaces(byte[] data, CamOrientation orientation, int width, int height){
        T result = _provider.detectFaces(data, orientation, width, height);
        // A null result means nothing was detected, so the listener is not called.
        if(result != null){
            _listener.onFaceDetection(result);
        }
    }

    public IFaceDetectionListener<T> getListener() {
        return _listener;
    }

    public IFaceDetectionProvider<T> getProvider() {
        return _provider;
    }

    public void setListener(IFaceDetectionListener<T> listener) {
        _listener = listener;
    }

    public void setProvider(IFaceDetectionProvider<T> provider) {
        _provider = provider;
    }

    private IFaceDetectionProvider<T> _provider;
    private IFaceDetectionListener<T> _listener;


}
