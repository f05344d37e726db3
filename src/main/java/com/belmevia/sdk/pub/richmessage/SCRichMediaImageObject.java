/*
 * Starts system pickers for images or for images and videos, and the camera capture intent, from
 * an activity or a fragment, each with its own request code. A capture writes to one fixed
 * temporary file whose path is stored in GlobalDepot under KEY_LAST_PHOTO before the camera
 * starts.
 */
package com.belmevia.sdk.pub.richmessage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.GlobalDepot;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.io.File;

public class SCRichMediaImageObject extends SCRichMediaObject {

    public SCRichMediaImageObject(String userId) {
        super(userId, TYPE_IMAGE);
    }

    public SCRichMediaImageObject() {
        super(TYPE_IMAGE);
    }

    public void pickPhoto(Activity activity) {
        // The result returns to the activity under PICK_IMAGE.
        activity.startActivityForResult(pickPhoto(), SCActivityRequestCodes.PICK_IMAGE);
    }

    public void pickPhotoOrVideo(Activity activity) {
        activity.startActivityForResult(pickPhotoOrVideo(), SCActivityRequestCodes.PICK_PHOTO_OR_VIDEO);
    }

    public void pickPhoto(Fragment fragment) {
        // With a fragment, the result goes to the fragment's onActivityResult.
        fragment.startActivityForResult(pickPhoto(), SCActivityRequestCodes.PICK_IMAGE);
    }

    public void takePhoto(Activity activity) {
        activity.startActivityForResult(takePhoto(), SCActivityRequestCodes.TAKE_PHOTO);
    }

    public void takePhoto(Fragment fragment) {
        fragment.startActivityForResult(takePhoto(), SCActivityRequestCodes.TAKE_PHOTO);
    }

    protected Intent pickPhotoOrVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Both MIME patterns are joined in a single string passed to setType.
        intent.setType("image/* video/*");
        return intent;
    }

    protected Intent pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Every call reuses the same file name, so a new capture overwrites the previous one. The path
     * is stored in GlobalDepot before the intent is returned.
     */
    protected Intent takePhoto() {
        String filePath = MediaUtil.getMediaPath(SCDownloadType.Image, ".c2call_tmp_picture.png", true);
        Ln.d("fc_tmp", "SCRichMediaImageObject.takePhoto() - output: %s", filePath);
        GlobalDepot.put(GlobalDepot.KEY_LAST_PHOTO, filePath);
        File output = new File(filePath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write the full-size image to this file instead of returning
        // it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }
}
