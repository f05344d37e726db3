/*
 * Builds intents for picking media. Only gallery image picking builds an intent here; every other
 * pick method returns null, and all of them are open to override.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import com.belmevia.sdk.pub.core.SCDownloadType
import com.belmevia.sdk.pub.util.MediaUtil

import java.io.File

open class SCPickMediaController {
    enum class MediaPicker(value: Int) {
        ImageGalery(814), ImageCam(815), VideoGalery(816), VideoCam(818), MultiPicker(819), Location(
            820
        ),
        File(821),
        Contact(822),
    }

    open fun pickFromMultiPicker(): Intent? {
        return null
    }

    open fun pickImageFromCamera(): Intent? {
        return null
    }

    open fun pickVideoFromCamera(): Intent? {
        return null
    }

    open fun pickVideoFromGalery(): Intent? {
        return null
    }

    /**
     * One fixed temporary PNG path is passed as the output extra, so each call targets the same file.
     */
    open fun pickImageFromGalery(): Intent {
        // The true flag and the fixed temporary name go to getMediaPath together with the image
        // download type, and the path it returns becomes a file Uri.
        val picturePath = MediaUtil.getMediaPath(
            SCDownloadType.Image,
            ".c2call_tmp_picture.png", true
        )
        val file = File(picturePath)
        // ACTION_PICK on the external images collection lets the user choose an existing image.
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val fileUri = Uri.fromFile(file)
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return photoPickerIntent
    }

    open fun pickContact(): Intent? {
        return null
    }

    open fun pickFile(): Intent? {
        return null
    }

    open fun pickLocation(): Intent? {
        return null
    }
}
