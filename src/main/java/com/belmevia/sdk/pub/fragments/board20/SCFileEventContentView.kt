/*
 * Shows a file event on top of the inherited picture view by filling in the file name, size, type
 * label and icon, and by switching the download and progress controls. presentContentForFile first
 * calls the inherited presentContent. It then reads the name and size from metaInfo when that is
 * given. Otherwise it derives them from the mediaKey and from the local file that SCContentLoader
 * holds. Last, it shows the download or the available controls, depending on whether a local file
 * exists. prepareForResuse clears these fields for reuse. The show, update and hide progress calls
 * also toggle the inherited prepare-data activity.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.belmevia.sdk.R
import com.belmevia.sdk.pub.storage.SCContentLoader

import java.util.Locale

open class SCFileEventContentView : SCPictureEventContentView {
    /**
     * Set by presentContentForFile to the metadata name or to a fixed label; prepareForResuse does
     * not clear it.
     */
    var filename: String? = null

    /**
     * Each child view is looked up on first access and then cached; it is null when the layout
     * lacks that id, so every use goes through ?.
     */
    val fileInfo: TextView? by lazy { findViewById(R.id.eventFilename) }
    val sizeInfo: TextView? by lazy { findViewById(R.id.eventSizeInfo) }
    val typeInfo: TextView? by lazy { findViewById(R.id.eventFileType) }
    val fileIcon: ImageView? by lazy { findViewById(R.id.eventFileIcon) }
    val fileInfoView: View? by lazy { findViewById(R.id.eventFileContainer) }
    val progressView: View? by lazy { null }
    val progress: ProgressBar? by lazy { findViewById<ProgressBar>(R.id.eventDownloadProgress) }
    val eventDownload: ImageView? by lazy { findViewById(R.id.eventDownload) }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Runs the inherited reset first, then puts placeholder text in the file fields and hides
     * every optional child, so a recycled view shows nothing from its previous event.
     */
    override fun prepareForResuse() {
        super.prepareForResuse()

        fileInfo?.setText("")
        sizeInfo?.setText("0 KB")
        typeInfo?.setText("--")
        fileIcon?.visibility = View.GONE

        // presentContentForFile makes the preview visible again only when it gets a preview
        // bitmap.
        contentImage?.visibility = View.GONE

        progress?.progress = 0
        progress?.visibility = View.GONE

        eventDownload?.visibility = View.GONE
    }

    /**
     * Returns true only when a visible bar was hidden, so callers can tell whether anything
     * changed; the prepare-data activity is hidden in every case.
     */
    override fun hideTransferProgress(): Boolean {
        hidePrepareDataActivity()
        if (progress?.visibility == View.VISIBLE) {
            progress?.visibility = View.GONE
            return true
        }
        return false
    }

    override fun updateTransferProgress(p: Int) {
        // The value is passed on unchanged, so the bar's own max decides how it is drawn.
        progress?.progress = p
    }

    /**
     * Returns true only on a change from GONE to VISIBLE; an INVISIBLE bar, an already visible bar
     * or a missing bar gives false.
     */
    override fun showTransferProgress(): Boolean {
        showPrepareDataActivity()
        if (progress?.visibility == View.GONE) {
            progress?.visibility = View.VISIBLE
            return true
        }
        return false
    }

    override fun presentContentDownloadControls(mediaKey: String) {
        eventDownload?.visibility = View.VISIBLE
    }

    override fun presentContentAvailableControls(mediaKey: String) {
        eventDownload?.visibility = View.GONE
    }

    /**
     * A failed content download swaps in the download drawable, while imageDownloadFailed hides
     * the image instead.
     */
    override fun contenDownloadFailed(mediaKey: String, errorCode: Int, reason: String?) {
        contentImage?.setImageResource(R.drawable.sc_av_download)
    }

    override fun imageDownloadFailed(imageKey: String, errorCode: Int, reason: String?) {
        contentImage?.visibility = View.GONE
    }

    /**
     * Matching ignores case, so "PDF" and "pdf" get the same drawable; ppt, pptx and keynote get
     * the presentation icon, the other listed types get the chart icon, and anything else gets the
     * unknown icon.
     */
    open fun iconForFileType(ext: String): Int {

        if (ext.equals("pdf", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("doc", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("docx", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("xls", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("xlsx", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("ppt", true)) return R.drawable.sc_board_20_event_file_icon_presenation
        else if (ext.equals("pptx", true)) return R.drawable.sc_board_20_event_file_icon_presenation
        else if (ext.equals("txt", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("rtf", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("numbers", true)) return R.drawable.sc_board_20_event_file_icon_chart
        else if (ext.equals("keynote", true)) return R.drawable.sc_board_20_event_file_icon_presenation
        else if (ext.equals("pages", true)) return R.drawable.sc_board_20_event_file_icon_chart
        return R.drawable.sc_board_20_event_file_icon_unkown
    }

    /**
     * Returns the text after the last dot, so "report.final.pdf" gives "pdf"; a name with no dot,
     * or with a trailing dot as in "notes.", gives null.
     */
    open fun extensionForName(name: String): String? {

        var point = name.lastIndexOf(".")
        if (point != -1 && point < name.length - 1) {
            return name.substring(point + 1)
        } else {
            return null
        }
    }

    /**
     * A missing "size" key returns null at once; only an Int value is read, and any other type
     * leaves size at 0, which also ends in null.
     */
    open fun fileSizeFromMetaData(metaInfo: HashMap<String, Any>): String? {
        val _size = metaInfo.get("size") ?: return null
        var size = 0L
        if (_size is Int) {
            size = _size.toLong()
        }

        // Picks the largest unit that has a whole value and truncates it: 5,000,000 bytes is 4.77
        // MB and shows "4 MB", 2,048 bytes shows "2 KB", and 500 bytes shows "500 Bytes".
        var units = "Bytes"
        val sizeInt: Int
        var tmp = size.toDouble() / 1024.0
        tmp = tmp / 1024.0
        if (tmp.toInt() > 0) {
            units = "MB"
            sizeInt = tmp.toInt()
        } else {
            tmp = size.toDouble() / 1024.0
            if (tmp.toInt() > 0) {
                units = "KB"
                sizeInt = tmp.toInt()
            } else {
                sizeInt = size.toInt()
            }
        }
        // A size of zero gives null, and callers then leave the size text as it was.
        if (sizeInt > 0) {
            return sizeInt.toString() + " " + units
        } else {
            return null
        }
    }


    /**
     * Uses the same unit rules as fileSizeFromMetaData, but reads the byte count from the local
     * file that SCContentLoader maps to the key; with no local file it returns null.
     */
    open fun fileSizeFromMediaUrl(mediaUrl: String): String? {
        val file = SCContentLoader.instance().localFileForMediaKey(mediaUrl) ?: return null

        val size = file.length()
        var units = "Bytes"
        val sizeInt: Int
        var tmp = size.toDouble() / 1024.0
        tmp = tmp / 1024.0
        if (tmp.toInt() > 0) {
            units = "MB"
            sizeInt = tmp.toInt()
        } else {
            tmp = size.toDouble() / 1024.0
            if (tmp.toInt() > 0) {
                units = "KB"
                sizeInt = tmp.toInt()
            } else {
                sizeInt = size.toInt()
            }
        }
        if (sizeInt > 0) {
            return sizeInt.toString() + " " + units
        } else {
            return null
        }
    }


    open fun presentContentForFile(messageText: String?, mediaKey: String, metaInfo: HashMap<String, Any>?, previewImage: Bitmap?, memberList: List<Map<String, Any?>>?) {
        presentContent(messageText, mediaKey, previewImage, memberList)

        if (previewImage != null) {
            contentImage?.visibility = View.VISIBLE
        }

        if (metaInfo != null) {
            val size = fileSizeFromMetaData(metaInfo)
            if (size != null) {
                sizeInfo?.setText(size)
            }

            // A name that is not a String counts as absent, which leaves filename, the name text,
            // the type and the icon unchanged.
            var name = metaInfo.get("name") as? String
            if (name != null) {
                filename = name
                fileInfo?.setText(name)
                val ext = extensionForName(name)
                if (ext != null) {
                    typeInfo?.setText(ext.uppercase(Locale.getDefault()))
                    fileIcon?.setImageResource(iconForFileType(ext))
                    fileIcon?.visibility = View.VISIBLE
                }
            }
        }
        // Without metadata, the label comes only from the key's prefix, and the type and icon come
        // from its extension.
        if (metaInfo == null) {
            val size = fileSizeFromMediaUrl(mediaKey)

            if (size != null) {
                sizeInfo?.setText(size)
            }

            // mediaKey must be at least seven characters long, because substring(7) throws
            // otherwise; the prefix checks and the extension use only the rest.
            var name = mediaKey.substring(7)
            if (name.startsWith("c2receipt")) {
                filename = "Receipt"
                fileInfo?.setText("Receipt")
            } else if (name.startsWith("c2orders")) {
                filename = "Report"
                fileInfo?.setText("Report")
            } else {
                filename = "Document"
                fileInfo?.setText("Document")
            }
            fileInfo?.visibility = View.VISIBLE

            val ext = extensionForName(name)
            if (ext != null) {
                typeInfo?.setText(ext.uppercase(Locale.getDefault()))
                fileIcon?.setImageResource(iconForFileType(ext))
                fileIcon?.visibility = View.VISIBLE
            }
        }

        // Runs on both paths above; the choice depends only on whether a local file exists for
        // mediaKey.
        if (!SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)) {
            presentContentDownloadControls(mediaKey)
        } else {
            presentContentAvailableControls(mediaKey)
        }
    }

}
