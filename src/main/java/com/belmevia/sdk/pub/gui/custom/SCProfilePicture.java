/*
 * Shows the current user's profile picture, or a default drawable when none can be loaded. While
 * attached, the view is subscribed to the core facade. Each profile update event calls
 * onLoadPicture, which cancels the previous task and starts a new one. That task finds the
 * profile's cached image file or downloads it, then decodes the file into a bitmap in onSuccess.
 * The default picture is posted to the main thread when the profile has no large image or the
 * lookup throws. Detaching unsubscribes the view and cancels the pending task.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.UriUtils;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Provides support to load a profile picture or a default picture if not available.<br>
 *
 */
public class SCProfilePicture extends ImageView {
    /**
     * Set only in initAttributes, so it stays null when the view is built without attrs. In that
     * case setDefaultPicture clears the image.
     */
    private Drawable _defaultPicture;
    /**
     * The most recent load. onLoadPicture replaces it, and onLoadPicture and onDetachedFromWindow
     * cancel it.
     */
    private SimpleAsyncTask<File> _loadingTask;

    public SCProfilePicture(Context context) {
        super(context);
        onInit(context, null);
    }

    public SCProfilePicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }

    public SCProfilePicture(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit(context, attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.SCProfilePicture, 0, 0);

        try {
            _defaultPicture = a.getDrawable(R.styleable.SCProfilePicture_sc_profile_defaultPicture);
            // Falls back to the library's standard contact drawable when the attribute is absent.
            if (_defaultPicture == null){
                _defaultPicture = getResources().getDrawable(R.drawable.sc_std_picture_contact_src);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if loading the drawable
            // throws.
            a.recycle();
        }

    }

    /**
     * Delivered on the main thread. Every profile update restarts the picture load.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread, isSticky = true)
    private void onEvent(SCProfileUpdateEvent evt) {
        Ln.d("fc_tmp", "SCProfilePicture.onEvent() - evt: %s", evt);
        this.onLoadPicture();
    }

    private void setDefaultPicture() {
        // Called from the loading task's background thread; the view changes on the main thread.
        this.post(new Runnable() {
            @Override
            public void run() {
                setImageDrawable(_defaultPicture);
            }
        });
    }

    /**
     * Downloads the large image to the same per-profile path that getOrDownloadUserPicture checks.
     * Returns null for a null profile or an empty image key. Otherwise it returns the path
     * reported by the download manager, or null when that path is empty.
     */
    private File tryDownloadImage(SCProfile profile) {
        if (profile == null){
            Ln.w("fc_tmp", "* * * Warning: SCProfileDecorator.tryDownloadImage() - profile is null!");
            return null;
        }

        String key = profile.getLargeImage();
        Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - %s", key);
        if (StringUtil2.isEmpty(key)){
            return null;
        }


        // The local file name is the host part of the image key, combined with the profile id to
        // form the target file.
        String filename = UriUtils.getUriHost(key);
        File target = MediaUtil.getProfileMediaFile(profile.getId(), filename);
        String filePath = target.getAbsolutePath();


        String localFile = SCDownloadManager.instance()
                .startDownload(key, filePath, SCDownloadType.UserImage, null, false, null);

        if (!StringUtil2.isEmpty(localFile)){
            Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download success: %s", localFile);
            return new File(localFile);
        } else {
            Ln.d("fc_tmp", "SCProfileDecorator.tryDownloadImage() - Download failed; key: %s", key);
            return null;
        }
    }

    /**
     * Runs on the loading task's background thread. Returns null when there is no profile, no
     * large image, or an exception. Only the last two cases also post the default picture.
     */
    public File getOrDownloadUserPicture() {
        try {
            SCProfile profile = SCCoreFacade.instance().getProfile();
            if (profile == null) {
                return null;
            }
            Ln.d("fc_tmp", "SCProfilePicture.getOrDownloadUserPicture() - %s", profile.toXml());
            String largeImage = profile.getLargeImage();
            if (StringUtil2.isEmpty(largeImage)) {
                this.setDefaultPicture();
                return null;
            }

            String filename = UriUtils.getUriHost(largeImage);
            File target = MediaUtil.getProfileMediaFile(profile.getId(), filename);
            // An existing file is reused without downloading again; only a missing file triggers
            // tryDownloadImage.
            if (!target.exists()) {
                target = tryDownloadImage(profile);
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            this.setDefaultPicture();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        Ln.d("fc_tmp", "SCProfilePicture.onAttachedToWindow()");
        super.onAttachedToWindow();
        // Subscribes when attached; this is paired with unsubscribe in onDetachedFromWindow.
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Ln.d("fc_tmp", "SCProfilePicture.onDetachedFromWindow()");
        SCCoreFacade.instance().unsubscribe(this);
        if (_loadingTask != null){
            _loadingTask.cancel(true);
        }
        super.onDetachedFromWindow();
    }

    protected void onInit(Context context, AttributeSet attr) {
        Ln.d("fc_tmp", "SCProfilePicture.onInit()");
        this.initAttributes(attr);
    }

    protected void onLoadPicture() {
        // Cancels the previous load before its reference is overwritten below.
        if (_loadingTask != null){
            _loadingTask.cancel(true);
        }

        _loadingTask = new SimpleAsyncTask<File>(this.getContext(), -1L, null, null){

            @Override
            protected File doInBackground(Void... param) {
                try {
                    Ln.d("fc_tmp", "SCProfilePicture.onInit() - doInBackground...");
                    File target = getOrDownloadUserPicture();
                    Ln.d("fc_tmp", "SCProfilePicture.onInit() - doInBackground... - done.");
                    return target;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onSuccess(File result) {
                Ln.d("fc_tmp", "SCProfilePicture.onSuccess() - %s", result);
                try {
                    // If result is null, new FileInputStream throws and the catch leaves the
                    // current image as it is.
                    InputStream in = new BufferedInputStream(new FileInputStream(result));
                    Bitmap bmp;
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closed in finally so the file handle is released even when decoding
                        // throws.
                        in.close();
                    }
                    // BitmapFactory returns null for undecodable data, and a null bitmap here
                    // clears the image.
                    SCProfilePicture.this.setImageBitmap(bmp);
                } catch(Exception ie){
                    ie.printStackTrace();
                }

            }

        };

        _loadingTask.execute();
    }


}
