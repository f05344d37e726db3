/*
 * Tracks media downloads from S3 and uploads reported by events, and tells registered listeners
 * about progress, success and failure for each media key. Both flows also read and write plist
 * metadata files. A download starts in startDownloadForKey, which registers the caller in
 * listenerMap and queues work on a five-thread pool. That work streams the S3 object into the
 * local path given by MediaUtil through storeContentStreamForKey, which fires the notify
 * callbacks. Uploads are driven only by SCUploadEvent through uploadEvent, which keeps
 * pendingUploads and uploadListenerMap current. Each map is locked on itself, and pendingUploads
 * shares uploadListenerMap's lock.
 */
package com.belmevia.sdk.pub.storage

import android.net.Uri

import com.amazonaws.services.s3.model.S3Object
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.richmessage.SCDownloadState
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager
import com.belmevia.sdk.pub.util.MediaUtil
import com.belmevia.sdk.thirdparty.amazon.AwsBucket
import com.belmevia.sdk.thirdparty.amazon.AwsHandler
import com.belmevia.sdk.thirdparty.keiji.plistparser.BoolObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.DateObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.IntegerObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.PListDict
import com.belmevia.sdk.thirdparty.keiji.plistparser.PListException
import com.belmevia.sdk.thirdparty.keiji.plistparser.PListObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.PListParser
import com.belmevia.sdk.thirdparty.keiji.plistparser.RealObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.StringObject

import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.simpleframework.xml.Element

open class SCContentLoader {
	/**
	 * Maps each media key to the listeners of its download; a non-empty list is read as a download
	 * in progress, and the entry is removed on success or failure.
	 */
	val listenerMap = HashMap<String, ArrayList<SCContentLoaderListener>>()
	/**
	 * Maps each media key to its upload listeners; the entry is removed when the upload finishes
	 * or fails.
	 */
	val uploadListenerMap = HashMap<String, ArrayList<SCContentLoaderListener>>()
	/**
	 * Holds keys between an upload's Started event and its Finished or Error event; it is only
	 * changed under uploadListenerMap's lock.
	 */
	val pendingUploads = HashSet<String>()
	/**
	 * At most five downloads run at once; further ones wait in the pool's queue.
	 */
	val downloadExecutor: ExecutorService = Executors.newFixedThreadPool(5)

	init {
		// Registers with the event facade so uploadEvent, marked as a main-thread callback, can
		// receive SCUploadEvent.
		SCCoreFacade.instance().subscribe(this)
	}

	protected fun finalize() {
		SCCoreFacade.instance().unsubscribe(this)
	}

	/**
	 * A listener already in the listenerMap indicates the download has been
	 * started previously.
	 */
	fun addListenerForPendingDownloads(mediaKey: String, listener: SCContentLoaderListener): Boolean {
		// When there is no entry, or only an empty list, this returns false without adding the
		// listener, so the caller must start the download itself.
		synchronized(listenerMap) {
			val listeners = listenerMap.get(mediaKey)

			if (listeners == null || listeners.size == 0)
				return false

			listeners.add(listener)
		}
		return true
	}

	/**
	 * With force set, the listener is attached even before any Started event, and a new list is
	 * created if needed; the result says whether it was attached.
	 */
	fun addListenerForPendingUploads(mediaKey: String, listener: SCContentLoaderListener, force: Boolean): Boolean {
		synchronized(uploadListenerMap) {
			if (pendingUploads.contains(mediaKey) || force) {
				var listeners = uploadListenerMap[mediaKey]

				if (listeners == null) {
					listeners = ArrayList()
					uploadListenerMap[mediaKey] = listeners
				}
				listeners.add(listener)
				return true
			}
		}
		return false
	}

	fun escapeXMLChars(input: String): String {
		// The ampersand is replaced first so that the ampersands in later entities are not escaped
		// again, e.g. "<" becomes "&lt;" and not "&amp;lt;".
		var output = input.replace("&".toRegex(), "&amp;")
		output = output.replace("'".toRegex(), "&apos;")
		output = output.replace("\"".toRegex(), "&quot;")
		output = output.replace("<".toRegex(), "&lt;")
		output = output.replace(">".toRegex(), "&gt;")
		return output
	}

	fun getInputStream(mediaKey: String): BufferedInputStream? {
		// Returns null when AWS is unavailable, when no S3Object comes back, or on any throwable;
		// the caller must close the returned stream.
		if (!AwsHandler.isAvailable("SCContentLoader.getInputStream()")) {
			Ln.e("fc_error", "* * * Error - AWS not available for downloading : %s", mediaKey)
			return null
		}

		try {
			val s3Object = AwsHandler.instance().getS3Object(mediaKey)

			if (s3Object !is S3Object) {
				Ln.e("fc_error", "* * * Warning DownloadManager.download() - Unable to get S3Object for: %s", mediaKey)
				return null
			}

			Ln.d("fc_downloadmanager", "getInputStream(): %s", mediaKey)

			return BufferedInputStream(s3Object.objectContent)
		} catch (t: Throwable) {
			Ln.e("sc_aws", "getInputStream", t)
		}
		return null
	}

	fun hasLocalFileForMediaKey(mediaKey: String): Boolean {
		// A null path counts as no local file.
		val path = MediaUtil.getMediaPathForKey(mediaKey, false) ?: return false

		return File(path).exists()
	}

	fun isPendingDownload(mediaKey: String): Boolean {
		synchronized(listenerMap) {
			val listeners = listenerMap.get(mediaKey)

			return listeners != null && listeners.size > 0
		}
	}

	fun isPendingUpload(mediaKey: String): Boolean {
		synchronized(uploadListenerMap) {
			val listeners = uploadListenerMap[mediaKey]

			return listeners != null && listeners.size > 0
		}
	}

	/**
	 * The returned File may not exist yet; startDownloadForKey uses it as the download
	 * destination.
	 */
	fun localFileForMediaKey(mediaKey: String): File? {
		val path = MediaUtil.getMediaPathForKey(mediaKey, false) ?: return null

		return File(path)
	}

	fun mediaUriForKey(mediaKey: String): Uri? {
		// A local file URI is preferred; otherwise a generated S3 URL is used, or null if none can
		// be made.
		if (hasLocalFileForMediaKey(mediaKey)) {
			val file = localFileForMediaKey(mediaKey)
			if (file != null)
				return Uri.fromFile(file)

		}

		//get the S3 url
		val url = AwsHandler.instance().generateMediaUrl(mediaKey) ?: return null

		return Uri.parse(url.toString())
	}

	protected fun notifyErrorForKey(mediaKey: String, erroCode: Int, reason: String?) {
		synchronized(listenerMap) {
			// Removing the entry gives each listener a single terminal callback and lets a later
			// startDownloadForKey begin afresh; callbacks run while the lock is held, on the
			// calling thread.
			val listeners = listenerMap.remove(mediaKey)

			if (listeners != null) {
				for (listener in listeners) {
					listener.contentDownloadFailed(mediaKey, erroCode, reason ?: "Internal Error")
				}
			}
		}
	}

	protected fun notifyProgressForKey(mediaKey: String, progress: Int) {
		synchronized(listenerMap) {
			// Uses get rather than remove, so listeners stay registered for later progress and the
			// final callback.
			val listeners = listenerMap.get(mediaKey)

			if (listeners != null) {
				for (listener in listeners) {
					listener.contentDownloadProgress(mediaKey, progress)
				}
			}
		}
	}

	protected fun notifySuccessForKey(mediaKey: String, contentFile: File) {
		synchronized(listenerMap) {
			val listeners = listenerMap.remove(mediaKey)

			if (listeners != null) {
				for (listener in listeners) {
					listener.contenDownloadSuccess(mediaKey, contentFile)
				}
			}
		}
	}

	protected fun notifyUploadErrorForKey(mediaKey: String, erroCode: Int, reason: String?) {
		synchronized(uploadListenerMap) {
			// Upload listeners are told through the same contentDownload callbacks as download
			// listeners.
			val listeners = uploadListenerMap.remove(mediaKey)

			if (listeners != null) {
				for (listener in listeners) {
					listener.contentDownloadFailed(mediaKey, erroCode, reason ?: "Internal Error")
				}
			}
		}
	}

	protected fun notifyUploadProgressForKey(mediaKey: String, progress: Int) {
		synchronized(uploadListenerMap) {
			val listeners = uploadListenerMap[mediaKey]

			if (listeners != null) {
				for (listener in listeners) {
					listener.contentDownloadProgress(mediaKey, progress)
				}
			}
		}
	}

	protected fun notifyUploadSuccessForKey(mediaKey: String, contentFile: File) {
		synchronized(uploadListenerMap) {
			val listeners = uploadListenerMap.remove(mediaKey)

			if (listeners != null) {
				for (listener in listeners) {
					listener.contenDownloadSuccess(mediaKey, contentFile)
				}
			}
		}
	}

	@Throws(PListException::class, FileNotFoundException::class)
	open fun readMetaInfo(metaFile: File): HashMap<String, Any>? {
		if (!metaFile.exists())
			return null

		// use closes the file even if parsing throws; the cast below fails if the root is not a
		// dictionary.
		val root: PListObject = FileInputStream(metaFile).use { PListParser.parse(it) }
		val dict = root as PListDict
		val result = HashMap<String, Any>()

		for (key in dict.keySet()) {
			val value = dict[key]

			// Only boolean, integer, real, string and date values are copied; any other value type
			// is skipped.
			if (value is BoolObject) {
				result.put(key, value.bool)
			} else if (value is IntegerObject) {
				result.put(key, value.int)
			} else if (value is RealObject) {
				result.put(key, value.real)
			} else if (value is StringObject) {
				result.put(key, value.string)
			} else if (value is DateObject) {
				result.put(key, value.date)
			}
		}
		return result
	}

	open fun retransmit(event: SCBoardEventData): Boolean {
		val mediaType = event.manager.getMediaTypeAndKey().first()

		// An empty media type means nothing is resent and the result is false.
		if (mediaType.length > 0) {
			val bucket = AwsBucket.create(mediaType)
			val localUri = event.manager.getMediaUri()
			val friend: SCFriendData? = event.friend

			SCRichMessagingManager.instance().sendRichMessage(friend?.getId(), null, localUri, bucket, event, true)
			return true
		}
		return false
	}

	fun startDownloadForKey(mediaKey: String, listener: SCContentLoaderListener?): Boolean {
		// Returns false when the file is already local or no destination path exists, and true
		// when a download is queued or already running.
		if (hasLocalFileForMediaKey(mediaKey))
			return false

		// The check and the registration happen under one lock, so two callers for the same key
		// cannot both start a download.
		val pendingDownload = synchronized(listenerMap) {
			var listeners = listenerMap.get(mediaKey)
			var pending = false

			if (listeners == null) {
				listeners = ArrayList()
				listenerMap.put(mediaKey, listeners)
			} else if (listeners.size > 0)
				pending = true

			if (listener != null)
				listeners.add(listener)

			pending
		}
		if (pendingDownload)
			return true

		val contentFile = localFileForMediaKey(mediaKey)

		if (contentFile == null) {
			// Drops the entry made above so the key is not left looking registered.
			synchronized(listenerMap) { listenerMap.remove(mediaKey) }
			return false
		}

		downloadExecutor.execute(Runnable {
			try {
				val s3Object = AwsHandler.instance().getS3Object(mediaKey)

				if (s3Object !is S3Object) {
					notifyErrorForKey(mediaKey, -1, "Couldn't get object from S3")
					return@Runnable
				}
				val contentLength = s3Object.objectMetadata.contentLength

				// use closes the S3 content stream afterwards; storeContentStreamForKey sends the
				// success or failure notice itself.
				s3Object.objectContent.use { storeContentStreamForKey(mediaKey, BufferedInputStream(it), contentLength, contentFile) }
			} catch (t: Throwable) {
				Ln.e("sc_aws", "startDownloadForKey", t)
				// Failures outside storeContentStreamForKey's own catch, such as in getS3Object,
				// are reported here.
				notifyErrorForKey(mediaKey, -1, t.message)
			}
		})
		return true
	}

	@Throws(IOException::class)
	protected fun storeContentStreamForKey(mediaKey: String, contentStream: InputStream, contentLength: Long, destination: File): Boolean {
		// Progress is reported once for each chunk read, so there is one call per 10000 bytes at
		// most.
		val bufSizeByte = 10000

		if (destination.exists())
			destination.delete()

		val out = FileOutputStream(destination)
		try {
			var num: Int
			var total = 0.0.toLong()
			val buf = ByteArray(bufSizeByte)

			// The loop ends when read returns -1 at end of stream, or 0.
			while (contentStream.read(buf, 0, buf.size).also { num = it } > 0) {
				out.write(buf, 0, num)
				total += num.toLong()
				// The percentage uses Long integer division, e.g. 25000 of 100000 bytes gives
				// 100*25000/100000 = 25.
				notifyProgressForKey(mediaKey, (100 * total / contentLength).toInt())
			}
			Ln.d("fc_download", "Done - storeContentStreamForKey: %s", mediaKey)
			out.flush()
			out.close()
			notifySuccessForKey(mediaKey, destination)
			return true
		} catch (ex: Exception) {
			Ln.e("fc_download", "storeContentStreamForKey: %s", mediaKey, ex)
			out.close()
			// The partial file is deleted so that hasLocalFileForMediaKey does not report a failed
			// download as present.
			destination.delete()
			notifyErrorForKey(mediaKey, -1, ex.message)
			return false
		}
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	open fun uploadEvent(event: SCUploadEvent) {
		// Started marks the key pending and sends 0 progress, Pending forwards the progress, and
		// Finished and Error clear the key and fire the final callback, which removes its
		// listeners; a null state is ignored.
		when (event.state) {
			null -> return
			SCDownloadState.Started -> {
				synchronized(uploadListenerMap) { pendingUploads.add(event.key) }
				notifyUploadProgressForKey(event.key, 0)
			}

			SCDownloadState.Finished -> {
				synchronized(uploadListenerMap) { pendingUploads.remove(event.key) }
				notifyUploadSuccessForKey(event.key, File(event.path))
			}

			SCDownloadState.Pending -> notifyUploadProgressForKey(event.key, event.progress)
			SCDownloadState.Error -> {
				synchronized(uploadListenerMap) { pendingUploads.remove(event.key) }
				notifyUploadErrorForKey(event.key, -1, "Upload failed")
			}

			else -> {
			}
		}
	}

	@Throws(IOException::class)
	open fun writeMetaInfo(meta: HashMap<String, Any>, metaFile: File): Boolean {
		// Each type check stands alone, so a value of any type not listed adds nothing, and its
		// key is left out of the file.
		var content = ""

		for (key in meta.keys) {
			val value = meta[key]
			val keyString = escapeXMLChars(key)

			if (value is String) {
				val valueString = escapeXMLChars(value)
				content += "<key>$keyString</key>\n"
				content += "<string>$valueString</string>\n"
			}

			if (value is Double || value is Float) {
				content += "<key>$keyString</key>\n"
				// The number is written using its toString form.
				content += "<real>" + value + "</real>\n"
			}

			if (value is Date) {
				// Dates are formatted in UTC with a literal Z, the plist date form that
				// readMetaInfo reads back as DateObject.
				val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
				fmt.timeZone = TimeZone.getTimeZone("UTC")
				val source = fmt.format(value)
				content += "<key>$keyString</key>\n"
				content += "<date>$source</date>\n"
			}

			if (value is Int) {
				content += "<key>$keyString</key>\n"
				content += "<integer>" + value + "</integer>\n"
			}

			if (value is Boolean) {
				content += "<key>$keyString</key>\n"
				content += "<boolean>" + value + "</boolean>\n"
			}
		}
		// Wraps the collected key/value lines in the XML header and a single plist dict.
		content = """<?xml version="1.0" encoding="UTF-8"?>
<plist version="1.0">
    <dict>
$content    </dict>
</plist>"""
		Ln.d("sc_content", "writeMetaInfo: $content")
		// Any old file is deleted, then the whole document is written in one go.
		if (metaFile.exists())
			metaFile.delete()

		val writer: BufferedWriter = BufferedWriter(FileWriter(metaFile))

		writer.write(content)
		writer.flush()
		writer.close()
		return true
	}

	/**
	 * Wraps a single string as a required element named "String" for Simple XML serialization.
	 */
	inner class StringElement(value: String) {
		@Element(name = "String", required = true)
		val stringElem: String = value
	}

	companion object {
		/**
		 * One shared loader is created when the companion is initialised, and instance() always
		 * returns it.
		 */
		val contentLoader: SCContentLoader = SCContentLoader()

		fun instance(): SCContentLoader {
			return contentLoader
		}
	}
}
