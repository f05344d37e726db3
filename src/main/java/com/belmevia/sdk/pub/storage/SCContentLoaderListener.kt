/*
 * Callbacks the content loader fires per media key: failure, percent progress, finished file.
 */
package com.belmevia.sdk.pub.storage

import java.io.File

interface SCContentLoaderListener {
	fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String)
	fun contentDownloadProgress(mediaKey: String, progress: Int)
	fun contenDownloadSuccess(mediaKey: String, contentFile: File)
}
