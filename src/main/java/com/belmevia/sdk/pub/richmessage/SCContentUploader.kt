package com.belmevia.sdk.pub.richmessage

import android.graphics.Bitmap

import com.telnevex.lib.c2call.crypt.MD5Crypt
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.device.FileUtil2
import com.belmevia.sdk.pub.util.MediaUtil
import com.belmevia.sdk.service.mediator.AwsUploadWorker
import com.belmevia.sdk.thirdparty.amazon.AwsBucket

import java.io.File
import java.io.FileOutputStream

class SCContentUploader : AwsUploadWorker {

    /**
     * Instances come only from the companion factories, which compute mediaKey before
     * construction; setPredefinedKey hands that ready key to the worker.
     */
    private constructor(mediaPath : String, mediaKey : String, bucket: AwsBucket, keyPrefix: String?) : super(SCRichMessagingManager.instance(), null, mediaPath, bucket, null) {
        Ln.d("fc_media", "SCContentUploader(" + mediaPath + " / " + mediaKey)
        setPredefinedKey(mediaKey)
    }


    fun uploadContent() {
        Ln.d("fc_media", "SCContentUploader.uploadContent()")
        // Runs this worker's run() on a new thread, so the call returns at once; calling it twice
        // starts two threads on the same instance.
        Thread(this).start()
    }

    companion object {
        /**
         * Returns null when the bitmap could not be written to a local file, so no uploader exists
         * without a file to send.
         */
        fun contentUploaderForImage(image : Bitmap, bucket: AwsBucket, keyPrefix: String?) : SCContentUploader? {
            val mediaKey = prepareMediaKeyForImage(image, bucket, keyPrefix)
            val imageFile = storeImageForKey(mediaKey, image)
            imageFile?.let {
                return SCContentUploader(it.absolutePath, mediaKey, bucket, keyPrefix)
            } ?: run {
                return null;
            }

        }

        /**
         * Does no file I/O and never returns null; it does not check that mediaPath exists.
         */
        fun contentUploaderForPath(mediaPath : String, bucket: AwsBucket, keyPrefix: String?) : SCContentUploader {
            val mediaKey = prepareMediaKeyForPath(mediaPath, bucket, keyPrefix)
            return SCContentUploader(mediaPath, mediaKey, bucket, keyPrefix)
        }

        /**
         * Null when MediaUtil gives no path for the key; storeImageForKey then fails inside its
         * try.
         */
        protected fun localFileForMediaKey(mediaKey: String) : File? {
            MediaUtil.getMediaPathForKey(mediaKey, false)?.let {
                return File(it)
            }?: run {
                return null
            }
        }

        protected fun prepareMediaKeyForImage(image : Bitmap, bucket: AwsBucket, keyPrefix: String?) : String {

            // Prefix order: an explicit keyPrefix wins, then bucket.filePrefix, then an empty
            // string.
            val prefix = keyPrefix ?: bucket.filePrefix ?: ""
            // The hash code joined with the current time in milliseconds makes repeated calls with
            // the same bitmap give different keys.
            val key = MD5Crypt.crypt(StringBuilder().append(image.hashCode()).append('-').append(System.currentTimeMillis()).toString())
            val imageKey = "${bucket.bucketType}://$prefix$key.jpg"
            Ln.d("fc_media", "prepareMediaKeyForImage: $imageKey")
            return imageKey
        }

        protected fun prepareMediaKeyForPath(mediaPath : String, bucket: AwsBucket, keyPrefix: String?) : String {
            val file = File(mediaPath)
            val ext = FileUtil2.getExtension(file.name) ?: "none"
            val prefix = keyPrefix ?: bucket.filePrefix ?: ""
            val key = MD5Crypt.crypt(StringBuilder().append(mediaPath.hashCode()).append('-').append(System.currentTimeMillis()).toString())
            val imageKey = "${bucket.bucketType}://$prefix$key.$ext"
            Ln.d("fc_media", "prepareMediaKeyForPath: ${imageKey}")
            return imageKey
        }

        protected fun storeImageForKey(imageKey: String, image: Bitmap): File? {
            var imageFile = localFileForMediaKey(imageKey)
            imageFile?.let {
                // Any older file at this path is removed before the new JPEG is written.
                if (it.exists()) {
                    it.delete()
                }
            }

            // a missing local path fails here and ends in the catch below
            try {
                val fos = FileOutputStream(imageFile).also {
                    // Quality 100 is the top of the 0 to 100 JPEG range.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }
                fos.close()
                // The caller uses this file's absolute path as the upload source.
                return imageFile

            } catch (ex: Exception) {
                Ln.e("fc_media", "storeImageForKey: %s", imageKey, ex)
                return null
            }

        }
    }
}
