/*
 * Wraps a file picked for upload: its name, size, source URI as text, and the multipart body part
 * sent with a request. The companion factory builds one from a HandledAttachment. The is-methods
 * sort it into a category by matching the file name's extension against fixed lists held in the
 * companion. A name can match more than one list: ogg is in both the audio and video lists, so
 * isAudio and isVideo both return true for it, and the category a caller picks depends on which it
 * tests first.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.extensions.isExtensionValid
import com.melvinia.beacon.internal.extensions.HandledAttachment
import okhttp3.MultipartBody

/**
 * Equality and hashing, as a data class, cover all four fields, including the multipart part.
 */
internal data class Attachment(
    val fileName: String,
    val fileSize: Long,
    val originalUri: String,
    val part: MultipartBody.Part
) {
    /**
     * The extension lists are private to the companion and shared by every instance; each one is
     * passed to isExtensionValid by its matching is-method below.
     */
    companion object AttachmentFactory {
        private val pdfExtensions = listOf("pdf")
        private val imageExtensions = listOf("png", "jpeg", "jpg", "bmp")
        private val excelExtensions = listOf("xls", "xlsm", "xlsx")
        private val codeExtensions = listOf(
            "asp",
            "aspx",
            "axd",
            "asx",
            "asmx",
            "ashx",
            "c",
            "cpp",
            "css",
            "cfm",
            "yaws",
            "swf",
            "h",
            "html",
            "htm",
            "xhtml",
            "jhtml",
            "jsp",
            "jspx",
            "wss",
            "do",
            "action",
            "js",
            "pl",
            "php",
            "php3",
            "php4",
            "phtml",
            "py",
            "rb",
            "rhtml",
            "shtml",
            "xml",
            "rss",
            "svg",
            "cgi",
            "dll",
            "sh",
            "swift",
            "vb",
            "cs",
            "class",
            "java"
        )
        private val audioExtensions = listOf(
            "aif",
            "cda",
            "mid",
            "midi",
            "mp3",
            "mpa",
            "ogg",
            "wav",
            "wma",
            "wpl"
        )
        private val archiveExtensions = listOf("zip", "tgz", "rar", "7z")
        private val wordExtensions = listOf("doc", "docx")
        private val textExtensions = listOf("txt")
        private val presentationExtensions = listOf("ppt", "pptx")
        private val videoExtensions = listOf(
            "flv",
            "mov",
            "ogg",
            "ogv",
            "gif",
            "avi",
            "wmv",
            "mp4",
            "mpg",
            "mpeg",
            "3gp"
        )

        /**
         * Copies the name and body part unchanged, takes the size from docFile's length, and turns
         * the original URI into a String, so the Attachment keeps text rather than the URI object.
         */
        fun create(handledAttachment: HandledAttachment): Attachment {
            return Attachment(
                fileName = handledAttachment.fileName,
                fileSize = handledAttachment.docFile.length,
                originalUri = handledAttachment.originalUri.toString(),
                part = handledAttachment.filePart
            )
        }
    }

    internal fun isPdf(): Boolean {
        return fileName.isExtensionValid(pdfExtensions)
    }

    internal fun isImage(): Boolean {
        return fileName.isExtensionValid(imageExtensions)
    }

    internal fun isExcel(): Boolean {
        return fileName.isExtensionValid(excelExtensions)
    }

    /**
     * Covers web pages, scripts, source files and markup, including xml, svg and html.
     */
    internal fun isCode(): Boolean {
        return fileName.isExtensionValid(codeExtensions)
    }

    internal fun isAudio(): Boolean {
        return fileName.isExtensionValid(audioExtensions)
    }

    internal fun isArchive(): Boolean {
        return fileName.isExtensionValid(archiveExtensions)
    }

    internal fun isWord(): Boolean {
        return fileName.isExtensionValid(wordExtensions)
    }

    internal fun isText(): Boolean {
        return fileName.isExtensionValid(textExtensions)
    }

    internal fun isPresentation(): Boolean {
        return fileName.isExtensionValid(presentationExtensions)
    }

    internal fun isVideo(): Boolean {
        return fileName.isExtensionValid(videoExtensions)
    }
}
