/*
 * Binds the rows of section 0 of an SCBoardDataSource to RecyclerView holders. Each row gets one
 * of four view types: time header, new-messages header, inbound event or outbound event. On bind,
 * a reused holder is reset, a content view matching the row's media type is attached, and the cell
 * goes to the decorator's configure hooks, chosen by direction and media type. Event cells fetch
 * metadata, preview images and content in the background, then call update(), which posts a
 * notifyItemChanged so the next bind finds the data locally. Failed keys are kept in adapter-wide
 * sets that every cell consults, and delegate callbacks from the data source become row
 * notifications plus posted scroll handling.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.services.s3.model.S3Object
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.datasource.board20.IndexPath
import com.belmevia.sdk.pub.datasource.board20.SCBoardDataSource
import com.belmevia.sdk.pub.datasource.board20.SCBoardDataSourceDelegate
import com.belmevia.sdk.pub.datasource.board20.SCBoardObject
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectCoreData
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectNewMessagesHeader
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectTimeHeader
import com.belmevia.sdk.pub.datasource.board20.SCDataSourceChangeType
import com.belmevia.sdk.pub.storage.SCContentLoader
import com.belmevia.sdk.pub.storage.SCContentLoaderListener
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.belmevia.sdk.pub.util.MediaUtil
import com.belmevia.sdk.thirdparty.amazon.AwsHandler
import com.belmevia.sdk.thirdparty.keiji.plistparser.BoolObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.DateObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.IntegerObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.PListDict
import com.belmevia.sdk.thirdparty.keiji.plistparser.PListParser
import com.belmevia.sdk.thirdparty.keiji.plistparser.RealObject
import com.belmevia.sdk.thirdparty.keiji.plistparser.StringObject

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * When decorator is null, every configure hook does nothing and each view type inflates its
 * default layout.
 */
open class SCBoard20RecyclerViewAdapter(private val dataSource: SCBoardDataSource, private val decorator: SCBoard20Decorator?) : RecyclerView.Adapter<SCBoard20RecyclerViewAdapter.SCBoardObjectCell>(), SCBoardDataSourceDelegate {


    /**
     * The value of each entry is the view-type int returned by getItemViewType, matched in
     * onCreateViewHolder and passed to the decorator's layoutForCellType.
     */
    enum class SCBoardCellType(val value: Int) {
        TimeHeader(0),
        NewMessagesHeader(1),
        EventCellIn(2),
        EventCellOut(3)
    }

    /**
     * Set to true on each row insert and back to false after each posted decorator scroll update;
     * no method in this class reads it.
     */
    var scrollToBottom = true
    /**
     * When true, every core-data row gets the inbound view type and the In hooks. onBindViewHolder
     * casts the holder using the same test, so the holder must have been created under the same
     * value of this flag.
     */
    var inboundCellsOnly = false

    /**
     * Registered in init and unregistered in dispose(); it only logs whole-set changes.
     */
    val adapterChangeListener: DataObserver = DataObserver()

    init {
        Ln.d("sc_board20", "SCBoard20RecyclerViewAdapter:init()")
        // The delegate is passed inside a WeakReference, so the data source's link to the adapter
        // does not keep the adapter reachable.
        dataSource.setDelegate(WeakReference(this))

        registerAdapterDataObserver(adapterChangeListener)
    }

    /**
     * Handler() binds to the looper of the constructing thread, so the decorator callbacks posted
     * through it run on that thread; construct the adapter on the main thread.
     */
    val handler = Handler()


    /**
     * boardObject is assigned in onBindViewHolder and cleared in prepareForReuse. parentGroup is
     * the RecyclerView passed to onCreateViewHolder, held weakly and used as the inflation parent
     * for content views. firstUse lets the first bind skip the reset.
     */
    open inner class SCBoardObjectCell(mView: View, parent: ViewGroup) : RecyclerView.ViewHolder(mView) {
        var boardObject: SCBoardObject? = null
        val parentGroup = WeakReference<ViewGroup>(parent)
        var firstUse: Boolean = true

        open fun prepareForReuse() {
            this.boardObject = null
        }

        // Rebinds this holder's current row through updateCell, which posts the notification
        // rather than rebinding right away.
        open fun update() {
            updateCell(this)
        }
    }

    /**
     * findViewById returns null when a decorator-supplied layout lacks the id, so every access
     * goes through a safe call.
     */
    open inner class SCBoardObjectTimeHeaderCell(mView: View, parent: ViewGroup) : SCBoardObjectCell(mView, parent) {
        val timeHeaderInfo: TextView? = mView.findViewById<TextView>(R.id.timeHeaderInfo)

        override fun prepareForReuse() {
            super.prepareForReuse()
            this.timeHeaderInfo?.text = ""
        }
    }

    /**
     * Shared base for header rows that do not show time; its reset adds nothing to the base reset.
     */
    open inner class SCBoardObjectSectionHeaderCell(mView: View, parent: ViewGroup) : SCBoardObjectCell(mView, parent) {
        override fun prepareForReuse() {
            super.prepareForReuse()
        }
    }

    open inner class SCBoardObjectNewMessagesHeaderCell(mView: View, parent: ViewGroup) : SCBoardObjectSectionHeaderCell(mView, parent) {
        val headerInfo: TextView? = mView.findViewById<TextView>(R.id.headerInfo)

        override fun prepareForReuse() {
            super.prepareForReuse()
            this.headerInfo?.text = ""
        }
    }

    /**
     * Base for rows bound to SCBoardObjectCoreData, that is the inbound and outbound event cells.
     */
    open inner class SCBoardObjectCoreDataCell(mView: View, parent: ViewGroup) : SCBoardObjectCell(mView, parent) {
        override fun prepareForReuse() {
            super.prepareForReuse()
        }
    }

    /**
     * Holds the view references that the decorator hooks fill in, plus per-bind transfer state.
     * The media-specific part lives in eventContentView, and the optional quoted message lives in
     * replyToContent.
     */
    open inner class SCBoardObjectEventCell(mView: View, parent: ViewGroup) : SCBoardObjectCoreDataCell(mView, parent) {
        val eventCellContentContainer: LinearLayout? = mView.findViewById<LinearLayout>(R.id.eventCellContentView)
        val eventCellReplyToContainer: LinearLayout? = mView.findViewById<LinearLayout>(R.id.eventCellReplyToView)
        val eventCellLeftView: View? = mView.findViewById<View>(R.id.eventCellLeftView)
        val eventCellRightView: View? = mView.findViewById<View>(R.id.eventCellRightView)
        val eventCellTopDistanceView: View? = mView.findViewById<View>(R.id.eventCellTopDistanceView)
        val eventCellBottomDistanceView: View? = mView.findViewById<View>(R.id.eventCellBottomDistanceView)
        val eventCellMiddleStack: View? = mView.findViewById<View>(R.id.eventCellMiddleStack)
        val eventCellBubbleView: View? = mView.findViewById<View>(R.id.eventCellBubbleView)
        val eventCellNameView: View? = mView.findViewById<View>(R.id.eventCellNameView)
        val eventCellName: TextView? = mView.findViewById<TextView>(R.id.eventCellName)
        val eventCellUserImage: ImageView? = mView.findViewById<ImageView>(R.id.eventCellUserImage)
        /**
         * Captured once at construction, so it is the placeholder drawable from the layout;
         * prepareForReuse puts it back after a hook has set a user picture.
         */
        val userImageDrawable: Drawable? = eventCellUserImage?.drawable
        val eventCellTimeInfoView: View? = mView.findViewById<View>(R.id.eventCellTimeInfoView)
        val eventCellTimeInfo: TextView? = mView.findViewById<TextView>(R.id.eventCellTimeInfo)
        val eventCellContentAction: View? = mView.findViewById<View>(R.id.eventCellContentAction)

        /**
         * The adapter only resets this flag on reuse; the decorator hooks are the ones that set
         * it.
         */
        var retrievingVideoThumbnail: Boolean = false
        var replyToEventId: String? = null
        /**
         * Cleared together with transferMonitorActive on reuse, but only when a key was set.
         */
        var transferKey: String? = null
        var transferMonitorActive: Boolean = false

        /**
         * Replaced in onBindViewHolder whenever hasEventContentType reports that the attached
         * class does not match the row's media type.
         */
        var eventContentView: SCEventContentView? = null
        var replyToContent: SCReplyToContent? = null

        /**
         * Presses the bubble after delay ms, then toggles it every interval ms: with the defaults
         * it is pressed at 500, released at 1000, pressed at 1500 and released at 2000. Every step
         * checks flashing, which prepareForReuse clears, so a recycled cell stops at the next
         * step. Handler() uses the calling thread's looper, so call this on the main thread.
         */
        open fun flashCell(delay: Long = 500, interval: Long = 500) {
            flashing = true
            Handler().postDelayed({
                if (flashing) {
                    eventCellBubbleView?.isPressed = true
                    Handler().postDelayed({
                        if (flashing) {
                            eventCellBubbleView?.isPressed = false
                            Handler().postDelayed({
                                if (flashing) {
                                    eventCellBubbleView?.isPressed = true
                                    Handler().postDelayed({
                                        if (flashing) {
                                            eventCellBubbleView?.isPressed = false
                                        }
                                    }, interval)
                                }
                            }, interval)
                        }
                    }, interval)
                }
            }, delay)
        }

        /**
         * Returns the parsed metadata only when the local file already exists. Otherwise it starts
         * a background download into that file, unless one for the key is already running, and
         * returns null; the update() afterwards rebinds
         * the row, and that bind finds the file. A null local path gives null with no download.
         */
        open fun loadMetaDataForKey(metaKey: String): HashMap<String, Any>? {
            val fileObj = localFileForMediaKey(metaKey)
            if (fileObj != null && fileObj.exists()) {
                return readMetaInfo(fileObj)
            } else if (fileObj != null) {
                // The set belongs to the adapter and add returns false when the key is already
                // pending, so only one download per key runs at a time. A second caller gets null
                // and is not called back itself.
                synchronized(pendingMetaDownloads) {
                    if (!pendingMetaDownloads.add(metaKey))
                        return null
                }
                // Runs on the adapter's five-thread pool. After dispose() has shut the pool down,
                // the executor rejects this call.
                downloadExecutor.execute {
                    try {
                        // A null object writes nothing, but update() still runs, and the rebind
                        // starts a new attempt because the file is still missing.
                        val obj = AwsHandler.instance().getS3Object(metaKey) as? S3Object
                        if (obj != null) {

                            val s3is = obj.objectContent as InputStream
                            // Copies in 1024-byte chunks; the use blocks close both streams even
                            // when the copy throws.
                            BufferedInputStream(s3is).use { bis ->
                                FileOutputStream(fileObj).use { fos ->
                                    val read_buf = ByteArray(1024)
                                    var read_len = bis.read(read_buf)
                                    while (read_len != -1) {
                                        fos.write(read_buf, 0, read_len)
                                        read_len = bis.read(read_buf)
                                    }

                                    fos.flush()
                                }
                            }
                        }

                        (itemView.context as? Activity)?.runOnUiThread {
                            update()
                        }
                    } catch (t: Throwable) {
                        Ln.e("sc_aws", "loadMetaDataForKey", t)
                        // Deleting the partial file keeps the next bind from treating a truncated
                        // file as complete and parsing it.
                        fileObj.delete()
                    } finally {
                        // The key is released on success and on failure alike, so a later bind can
                        // start a new download.
                        synchronized(pendingMetaDownloads) {
                            pendingMetaDownloads.remove(metaKey)
                        }
                    }
                }
            }

            return null
        }

        /**
         * The old view is removed before the new one is added, so at most one content view from
         * this method sits in the container.
         */
        open fun attachEventContentView(eventContentView: SCEventContentView)  {
            this.eventContentView?.let {
                eventCellContentContainer?.removeView(it)
            }
            eventCellContentContainer?.addView(eventContentView)
            eventCellContentContainer?.requestLayout()
            this.eventContentView = eventContentView
        }

        /**
         * Same swap as attachEventContentView. onBindViewHolder calls it only while replyToContent
         * is null, so each cell loads its reply view once and reuses it.
         */
        open fun attachReplyToContentView(replyToContent: SCReplyToContent) {
            this.replyToContent?.let {
                eventCellReplyToContainer?.removeView(it.view)
            }
            eventCellReplyToContainer?.addView(replyToContent.view)
            eventCellReplyToContainer?.requestLayout()
            this.replyToContent = replyToContent
        }

        /**
         * Forwards first so the content view takes the file, then schedules a rebind of the row.
         */
        open fun contenDownloadSuccess(mediaKey: String, contentFile: File) {

            this.eventContentView?.contenDownloadSuccess(mediaKey, contentFile)
            update()
        }

        open fun contentDownloadFailed(mediaKey: String, errorCode: Int, reason: String?) {
            this.eventContentView?.contenDownloadFailed(mediaKey, errorCode, reason)
            // The failure lasts as long as the adapter: startDownloadForKey then refuses this key
            // for every cell.
            synchronized(failedContentDownloads) {
                failedContentDownloads.add(mediaKey)
            }
        }

        /**
         * A holder can be rebound before a transfer ends, so each callback first checks with
         * isDownloadKeyValid that the key still belongs to the holder's current row, and drops it
         * otherwise. UI work then moves to the main thread, which happens only when the context is
         * an Activity.
         */
        open fun contentLoaderListenerForKey(mediaKey: String): SCContentLoaderListener {
            val weak = WeakReference(this)
            return object : SCContentLoaderListener {
                override fun contenDownloadSuccess(mediaKey: String, contentFile: File) {
                    if (!isDownloadKeyValid(mediaKey))
                        return

                    (itemView.context as? Activity)?.runOnUiThread {
                        hideTransferProgress()
                        // The forward goes through a weak reference to the cell; the progress
                        // callback instead updates the content view directly and leaves the
                        // indicator in place.
                        weak.get()
                                ?.contenDownloadSuccess(mediaKey, contentFile)
                    }
                }

                override fun contentDownloadFailed(mediaKey: String, erroCode: Int, reason: String) {
                    if (!isDownloadKeyValid(mediaKey))
                        return

                    (itemView.context as? Activity)?.runOnUiThread {
                        hideTransferProgress()
                        weak.get()
                                ?.contentDownloadFailed(mediaKey, erroCode, reason)
                    }
                }

                override fun contentDownloadProgress(mediaKey: String, progress: Int) {
                    //Update progress
                    if (!isDownloadKeyValid(mediaKey))
                        return

                    (itemView.context as? Activity)?.runOnUiThread {
                        this@SCBoardObjectEventCell.eventContentView?.updateTransferProgress(progress)
                    }

                }

            }
        }

        /**
         * Highlights only the first case-insensitive match in the name. For example, the name
         * "Anna Lee" with the search "lee" gives pos 5 and posEnd 8, so "Lee" gets a green
         * background at alpha 127. When nothing matches, the text is left alone. The content view
         * gets the search text either way.
         */
        open fun highlightSearchText(searchText: String) {

            this.eventCellName?.text?.toString()?.let {
                val pos = it.toLowerCase().indexOf(searchText.toLowerCase())
                val posEnd = pos + searchText.length
                if (pos != -1) {
                    val span = SpannableString(it)
                    span.setSpan(BackgroundColorSpan(Color.argb(127, 0, 255, 0)), pos, posEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    this.eventCellName?.text = span
                }
            }

            this.eventContentView?.highlightSearchText(searchText)
        }

        open fun imageDownloadFailed(imageKey: String, errorCode: Int, reason: String?) {
            this.eventContentView?.imageDownloadFailed(imageKey, errorCode, reason)
            // Once a key is recorded here, loadPreviewImageForKey returns null for it in every
            // cell.
            synchronized(failedPreviewImages) {
                failedPreviewImages.add(imageKey)
            }
        }

        open fun imageDownloadSuccess(imageKey: String?, image: Bitmap?) {
            this.eventContentView?.imageDownloadSuccess(imageKey, image)
            update()
        }

        fun isDownloadKeyValid(mediaKey: String): Boolean {
            val obj = this.boardObject
            if (obj is SCBoardObjectCoreData) {
                var objKey = obj.mediaKey

                if (mediaKey.indexOf("thumb-") != -1) {
                    objKey = objKey?.replaceFirst("://".toRegex(), "://thumb-")
                }

                if (objKey == mediaKey) {
                    return true
                }
            }

            return false
        }

        /**
         * Returns a bitmap when SCImageLoader has one at once. Otherwise it shows the preparing
         * indicator and returns null. Later callbacks hide the indicator and forward to the cell,
         * and a success rebinds the row. A key recorded as failed returns null before the loader
         * is called.
         */
        open fun loadPreviewImageForKey(mediaKey: String): Bitmap? {
            synchronized(failedPreviewImages) {
                if (failedPreviewImages.contains(mediaKey)) {
                    return null
                }
            }

            val weak = WeakReference(this)
            val image = SCImageLoader.getInstance().getImageforKey(mediaKey, object : SCImageLoader.SCImageLoaderListener {

                override fun imageDownloadFailed(imageKey: String?, errorCode: Int, reason: String?) {
                    if (imageKey == null || !isDownloadKeyValid(imageKey)) {
                        Ln.d("fc_board20", "imageDownloadSuccess: Key not longer valid: " + imageKey)
                        return
                    }

                    (itemView.context as? Activity)?.runOnUiThread {
                        hidePrepareDataActivity()
                        weak.get()?.imageDownloadFailed(imageKey, errorCode, reason)
                    }
                }

                // The flag lives in each listener, so the indicator is posted only on that
                // listener's first valid progress event.
                var startActivity: Boolean = true
                override fun imageDownloadProgress(imageKey: String?, progress: Int) {
                    if (imageKey == null || !isDownloadKeyValid(imageKey))
                        return

                    if (startActivity) {
                        startActivity = false
                        (itemView.context as? Activity)?.runOnUiThread {
                            showPrepareDataActivity()
                        }
                    }
                }

                override fun imageDownloadSuccess(imageKey: String?, image: Bitmap?) {
                    if (imageKey == null || !isDownloadKeyValid(imageKey)) {
                        Ln.d("fc_board20", "imageDownloadSuccess: Key not longer valid: " + imageKey)
                        return
                    }

                    (itemView.context as? Activity)?.runOnUiThread {
                        hidePrepareDataActivity()
                        weak.get()?.imageDownloadSuccess(imageKey, image)
                    }
                }
            }, 480, 640)

            // Shows the indicator for a pending load without waiting for the first progress event.
            if (image == null) {
                showPrepareDataActivity()
            }

            return image
        }

        /**
         * Gives null when MediaUtil has no path for the key; loadMetaDataForKey then neither reads
         * nor downloads anything.
         */
        fun localFileForMediaKey(imageKey: String): File? {
            val path = MediaUtil.getMediaPathForKey(imageKey, false)
            return if (path != null) File(path) else null
        }

        /**
         * Shows transfer progress only when the loader accepts the listener, and returns the
         * loader's answer.
         */
        open fun monitorDownloadForKey(mediaKey: String): Boolean {
            val ret = SCContentLoader.instance().addListenerForPendingDownloads(mediaKey, contentLoaderListenerForKey(mediaKey))
            if (ret) {
                showTransferProgress()
            }
            return ret
        }

        /**
         * Same as monitorDownloadForKey, but for uploads; force goes to the loader unchanged.
         */
        open fun monitorUploadForKey(mediaKey: String, force: Boolean): Boolean {
            val ret = SCContentLoader.instance().addListenerForPendingUploads(mediaKey, contentLoaderListenerForKey(mediaKey), force)
            if (ret) {
                showTransferProgress()
            }

            return ret
        }

        /**
         * Undoes what the decorator hooks may have changed on the previous row. It restores
         * visibility of the spacing and action views, hides the reply container, clears the bubble
         * listeners, stops any flash, releases the bubble and puts back the placeholder picture.
         * The reply view stays attached, only hidden and reset, so it can be reused.
         */
        override fun prepareForReuse() {
            super.prepareForReuse()

            this.eventCellTopDistanceView?.visibility = View.VISIBLE
            this.eventCellBottomDistanceView?.visibility = View.VISIBLE

            this.boardObject = null

            this.replyToEventId = null

            this.eventCellReplyToContainer?.visibility = View.GONE
            this.replyToContent?.prepareForReuse()

            this.retrievingVideoThumbnail = false
            this.transferKey?.let {
                this.transferKey = null
                this.transferMonitorActive = false
            }

            this.eventCellBubbleView?.setOnClickListener(null)
            this.eventCellBubbleView?.setOnLongClickListener(null)

            this.flashing = false

            this.eventCellBubbleView?.isPressed = false

            userImageDrawable?.let {
                eventCellUserImage?.setImageDrawable(it)
            }

            this.eventCellContentAction?.visibility = View.VISIBLE
        }

        /**
         * Read by each posted step of flashCell; clearing it ends a sequence that is still
         * running.
         */
        var flashing: Boolean = false

        fun presentContent(messageText: String?, mediaKey: String?, bitmap: Bitmap?, memberList: List<Map<String, Any?>>?) {
            this.eventContentView?.presentContent(messageText, mediaKey, bitmap, memberList)
        }

        /**
         * Parses a property list whose root must be a dictionary. It copies only bool, integer,
         * real, string and date values into the map, so other value types are dropped. An empty
         * dictionary gives an empty map, and a missing file gives null.
         */
        open fun readMetaInfo(metaFile: File): HashMap<String, Any>? {
            if (!metaFile.exists())
                return null

            val rootDict = FileInputStream(metaFile).use { stream ->
                PListParser.parse(stream)
            } as PListDict

            val keys = rootDict.keySet()

            val root = HashMap<String, Any>()
            for (key in keys) {
                val value = rootDict[key]
                if (value is BoolObject) {
                    root.put(key, value.bool)
                } else if (value is IntegerObject) {
                    root.put(key, value.int)
                } else if (value is RealObject) {
                    root.put(key, value.real)
                } else if (value is StringObject) {
                    root.put(key, value.string)
                } else if (value is DateObject) {
                    root.put(key, value.date)
                }
            }
            return root
        }


        /**
         * Listeners go on the bubble rather than on itemView, and prepareForReuse removes them.
         */
        open fun setOnClickListener(listner: View.OnClickListener) {
            this.eventCellBubbleView?.setOnClickListener(listner)
        }

        open fun setOnLongClickListner(listener: View.OnLongClickListener) {
            this.eventCellBubbleView?.setOnLongClickListener(listener)
        }

        open fun showPrepareDataActivity() {
            this.eventContentView?.showPrepareDataActivity()
        }

        open fun showTransferProgress() {
            this.eventContentView?.showTransferProgress()
        }

        open fun hidePrepareDataActivity() {
            this.eventContentView?.hidePrepareDataActivity()
        }

        open fun hideTransferProgress() {
            this.eventContentView?.hideTransferProgress()
        }

        /**
         * A key recorded by contentDownloadFailed returns false without calling the loader.
         * Otherwise progress is shown only when the loader starts a download.
         */
        open fun startDownloadForKey(mediaKey: String): Boolean {
            synchronized(failedContentDownloads) {
                if (failedContentDownloads.contains(mediaKey)) {
                    return false
                }
            }

            val ret = SCContentLoader.instance().startDownloadForKey(mediaKey, contentLoaderListenerForKey(mediaKey))
            if (ret) {
                showTransferProgress()
            }
            return ret
        }
    }

    /**
     * Created for the EventCellIn view type and for unknown view types; the inbound configure
     * hooks receive it.
     */
    open inner class SCBoardObjectEventCellIn(mView: View, parent: ViewGroup) : SCBoardObjectEventCell(mView, parent) {
        override fun prepareForReuse() {
            super.prepareForReuse()
        }

    }

    /**
     * After each reuse, the error image starts hidden and the read status starts visible; the
     * outbound hooks change them as needed.
     */
    open inner class SCBoardObjectEventCellOut(mView: View, parent: ViewGroup) : SCBoardObjectEventCell(mView, parent) {
        val cellEventErrorStatusImage: ImageView? = mView.findViewById(R.id.cellEventErrorStatusImage)
        val eventCellReadStatus: ImageView? = mView.findViewById(R.id.eventCellReadStatus)

        override fun prepareForReuse() {
            super.prepareForReuse()

            this.cellEventErrorStatusImage?.visibility = View.GONE
            this.eventCellReadStatus?.visibility = View.VISIBLE
        }

        /**
         * Acts only on core-data rows. When the loader accepts the retransmit, the upload is
         * monitored with force true so progress shows again for the row's media key.
         */
        open fun retransmit() {
            val bo = boardObject
            if (bo is SCBoardObjectCoreData) {
                val loader = SCContentLoader.instance()
                if (loader.retransmit(bo.dataObject)) {
                    bo.mediaKey?.let {
                        monitorUploadForKey(it, true)
                    }
                }
            }
        }
    }

    /**
     * Used only by loadMetaDataForKey; dispose() shuts it down.
     */
    val downloadExecutor: ExecutorService = Executors.newFixedThreadPool(5)
    /**
     * This set and the next are shared by all cells, and each access synchronizes on the set
     * itself. No method in this class removes entries, so a failure lasts as long as the adapter.
     */
    val failedPreviewImages = HashSet<String>()
    val failedContentDownloads = HashSet<String>()
    /**
     * Keys whose metadata download is running; an entry is added before the task is queued and
     * removed in the task's finally block.
     */
    private val pendingMetaDownloads = HashSet<String>()

    /**
     * Each configure hook only forwards to the decorator and is open for subclasses; with no
     * decorator it does nothing. onBindViewHolder calls the matching general event hook first,
     * then the hook for the row's media type.
     */
    open fun configureAudioCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureAudioCellIn(cell, boardObject)
    }

    open fun configureAudioCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureAudioCellOut(cell, boardObject)
    }

    open fun configureCallCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureCallCellIn(cell, boardObject)
    }

    open fun configureCallCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureCallCellOut(cell, boardObject)
    }

    open fun configureContactCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureContactCellIn(cell, boardObject)
    }

    open fun configureContactCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureContactCellOut(cell, boardObject)
    }

    open fun configureEventCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureEventCellIn(cell, boardObject)
    }

    open fun configureEventCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureEventCellOut(cell, boardObject)
    }

    open fun configureFileCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureFileCellIn(cell, boardObject)
    }

    open fun configureFileCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureFileCellOut(cell, boardObject)
    }

    open fun configureImageCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureImageCellIn(cell, boardObject)
    }

    open fun configureImageCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureImageCellOut(cell, boardObject)
    }

    open fun configureLocationCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureLocationCellIn(cell, boardObject)
    }

    open fun configureLocationCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureLocationCellOut(cell, boardObject)
    }

    /**
     * Header hooks are the only configuration header rows get; onBindViewHolder returns right
     * after them.
     */
    open fun configureNewMessagesHeaderCell(cell: SCBoardObjectNewMessagesHeaderCell, boardObject: SCBoardObjectNewMessagesHeader) {
        this.decorator?.configureNewMessagesHeaderCell(cell, boardObject)
    }

    open fun configureTextCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureTextCellIn(cell, boardObject)
    }

    open fun configureTextCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureTextCellOut(cell, boardObject)
    }

    open fun configureTimeHeaderCell(cell: SCBoardObjectTimeHeaderCell, boardObject: SCBoardObjectTimeHeader) {
        this.decorator?.configureTimeHeaderCell(cell, boardObject)
    }

    open fun configureVideoCellIn(cell: SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureVideoCellIn(cell, boardObject)
    }

    open fun configureVideoCellOut(cell: SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        this.decorator?.configureVideoCellOut(cell, boardObject)
    }

    override fun dataSourceDidChangeContent(dataSource: SCBoardDataSource) {
        // Posting defers the decorator's scroll handling until after the row notifications already
        // sent; true tells it this call follows a content change.
        handler.post {
            this.decorator?.handleScrollPositionUpdate(this, true)
            scrollToBottom = false
        }
    }

    /**
     * Only the row of each index path is used, since the list has a single section. A null index
     * path is ignored, and any change type other than insert, delete or update does nothing. An
     * insert also sets scrollToBottom.
     */
    override fun dataSourceDidChangeObject(dataSource: SCBoardDataSource, boardObject: SCBoardObject, changeType: SCDataSourceChangeType, indexPath: IndexPath?, newIndexPath: IndexPath?) {
        when (changeType) {
            SCDataSourceChangeType.Insert -> newIndexPath?.let {
                notifyItemInserted(it.row)
                scrollToBottom = true
            }
            SCDataSourceChangeType.Delete -> indexPath?.let {
                notifyItemRemoved(it.row)
            }
            SCDataSourceChangeType.Update -> indexPath?.let {
                notifyItemChanged(it.row)
            }
            else -> Unit
        }
    }

    override fun dataSourceDidReloadContent(dataSource: SCBoardDataSource) {
        // A full reload resets everything. Otherwise rows 0 to the current count are marked
        // changed: for example, 12 rows gives notifyItemRangeChanged(0, 12).
        if (dataSource.didReloadAll) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeChanged(0, dataSource.numberOfRowsInSection(0))
        }

        // Runs after the notifications have been queued; false marks a reload, and didReloadData
        // comes after the scroll handling.
        handler.post {
            this.decorator?.handleScrollPositionUpdate(this, false)
            scrollToBottom = false

            this.decorator?.didReloadData()
        }
    }

    /**
     * The observer is removed and the download executor is shut down here; the data source holds
     * this adapter through a weak reference only.
     */
    open fun dispose() {
        unregisterAdapterDataObserver(adapterChangeListener)
        // shutdown lets queued metadata downloads finish but refuses new ones.
        downloadExecutor.shutdown()
    }

    override fun getItemCount(): Int {
        // Only section 0 is counted; the adapter ignores any other section.
        return dataSource.numberOfRowsInSection(0)
    }


    override fun getItemViewType(position: Int): Int {
        // IndexPath takes the row first and the section second, the same order used in
        // onBindViewHolder.
        val indexPath = IndexPath(position, 0)
        val boardObject = dataSource.boardObjectAtIndexPath(indexPath)

        if (boardObject is SCBoardObjectTimeHeader) {
            return SCBoardCellType.TimeHeader.value
        }

        if (boardObject is SCBoardObjectNewMessagesHeader) {
            return SCBoardCellType.NewMessagesHeader.value
        }

        if (boardObject is SCBoardObjectCoreData) {
            return if (boardObject.inboundEvent || inboundCellsOnly) {
                SCBoardCellType.EventCellIn.value
            } else {
                SCBoardCellType.EventCellOut.value
            }
        }

        // An unrecognised object falls back to the inbound type, which matches
        // onCreateViewHolder's default, and onBindViewHolder then leaves it unconfigured.
        return SCBoardCellType.EventCellIn.value
    }


    /**
     * Compares exact classes, so a subclass of the expected content view counts as a mismatch and
     * gets replaced. Media types not listed return false, so their content view is inflated again
     * on every bind.
     */
    fun hasEventContentType(cell: SCBoardObjectEventCell, bo: SCBoardObjectCoreData): Boolean {
        return when (bo.mediaType) {
            SCBoardObjectCoreData.MediaType.Picture -> cell.eventContentView != null && cell.eventContentView!!::class == SCPictureEventContentView::class
            SCBoardObjectCoreData.MediaType.Video -> cell.eventContentView != null && cell.eventContentView!!::class == SCVideoEventContentView::class
            SCBoardObjectCoreData.MediaType.Audio -> cell.eventContentView != null && cell.eventContentView!!::class == SCAudioEventContentView::class
            SCBoardObjectCoreData.MediaType.File -> cell.eventContentView != null && cell.eventContentView!!::class == SCFileEventContentView::class
            SCBoardObjectCoreData.MediaType.VCard -> cell.eventContentView != null && cell.eventContentView!!::class == SCContactEventContentView::class
            SCBoardObjectCoreData.MediaType.Text -> cell.eventContentView != null && cell.eventContentView!!::class == SCTextEventContentView::class
            SCBoardObjectCoreData.MediaType.Location -> cell.eventContentView != null && cell.eventContentView!!::class == SCLocationEventContentView::class
            SCBoardObjectCoreData.MediaType.Call -> cell.eventContentView != null && cell.eventContentView!!::class == SCCallEventContentView::class
            else -> false
        }
    }

    /**
     * Picks one layout per media type, with the text layout as the fallback. The inflated root
     * must be an SCEventContentView; otherwise the result is null and the cell keeps its previous
     * content view. prepareUI runs once, right after inflation.
     */
    open fun loadEventContentForBoardObject(context: Context, parent: ViewGroup, bo: SCBoardObjectCoreData): SCEventContentView? {
        val layout: Int
        layout = when (bo.mediaType) {
            SCBoardObjectCoreData.MediaType.Picture -> R.layout.sc_board20_event_content_picture
            SCBoardObjectCoreData.MediaType.Video -> R.layout.sc_board20_event_content_video
            SCBoardObjectCoreData.MediaType.Audio -> R.layout.sc_board20_event_content_audio
            SCBoardObjectCoreData.MediaType.File -> R.layout.sc_board20_event_content_file
            SCBoardObjectCoreData.MediaType.VCard -> R.layout.sc_board20_event_content_contact
            SCBoardObjectCoreData.MediaType.Text -> R.layout.sc_board20_event_content_text
            SCBoardObjectCoreData.MediaType.Location -> R.layout.sc_board20_event_content_location
            SCBoardObjectCoreData.MediaType.Call -> R.layout.sc_board20_event_content_call

            else -> R.layout.sc_board20_event_content_text
        }

        // attachToRoot is false because the cell adds the view to its own container in
        // attachEventContentView.
        return (LayoutInflater.from(context).inflate(layout, parent, false) as? SCEventContentView)
                ?.let {
                    it.prepareUI()
                    it
                }

    }

    /**
     * Every row with a reply shares this one layout; prepareUI runs once when the view is created.
     */
    open fun loadReplyToContentForBoardObject(context: Context, parent: ViewGroup, bo: SCBoardObjectCoreData): SCReplyToContent? {
        return LayoutInflater.from(context).inflate(R.layout.sc_board20_replyto_content, parent, false)
                ?.let {
                    val c = SCReplyToContent(it)
                    c.prepareUI()
                    c
                }
    }

    override fun loaderManagerPerformReload(dataSource: SCBoardDataSource) {
        this.decorator?.loaderManagerPerformReload()
    }

    open fun updateCell(cell: SCBoardObjectCell) {
        // A holder with no bound object does nothing. The post moves the notification out of the
        // current bind or layout pass. Looking the row up when the post runs finds the object even
        // after it has moved, and skips it if it has been removed.
        cell.boardObject?.let { obj ->
            cell.itemView.post {
                val path = dataSource.indexPathForBoardObject(obj)
                if (path != null) {
                    notifyItemChanged(path.row)
                }
            }
        }
    }

    override fun onBindViewHolder(boardObjectCell: SCBoardObjectCell, position: Int) {
        // A fresh holder still has its layout defaults, so the reset is skipped on its first bind.
        if (!boardObjectCell.firstUse) {
            boardObjectCell.prepareForReuse()
        } else {
            boardObjectCell.firstUse = false
        }

        val boardObject = dataSource.boardObjectAtIndexPath(IndexPath(position, 0))
        // Assigned before any hook runs, because the download callbacks and isDownloadKeyValid
        // read it to recognise stale results.
        boardObjectCell.boardObject = boardObject

        if (boardObject is SCBoardObjectTimeHeader) {
            configureTimeHeaderCell(boardObjectCell as SCBoardObjectTimeHeaderCell, boardObject)
            return
        }
        if (boardObject is SCBoardObjectNewMessagesHeader) {
            configureNewMessagesHeaderCell(boardObjectCell as SCBoardObjectNewMessagesHeaderCell, boardObject)
            return
        }

        if (boardObject is SCBoardObjectCoreData) {
            // If the weakly held parent is gone, content views are not attached or reset, but the
            // configure hooks below still run.
            boardObjectCell.parentGroup.get()?.let { parent ->
                if (boardObjectCell is SCBoardObjectEventCell) {
                    if (!hasEventContentType(boardObjectCell, boardObject)) {
                        val context = boardObjectCell.itemView.context
                        loadEventContentForBoardObject(context, parent, boardObject)?.let {
                            boardObjectCell.attachEventContentView(it)
                        }

                    }

                    // Runs on every bind, whether the content view is new or reused.
                    boardObjectCell.eventContentView?.prepareForResuse()

                    // Loads a reply view only the first time a row with a reply reaches this
                    // holder; later rows reuse it after prepareForReuse.
                    if (boardObject.replyTo != null && boardObjectCell.replyToContent == null) {
                        loadReplyToContentForBoardObject(boardObjectCell.itemView.context, parent, boardObject)?.let {
                            boardObjectCell.attachReplyToContentView(it)
                        }
                    }
                }
            }

            // This cast matches the view-type choice in getItemViewType, which uses the same
            // condition.
            if (boardObject.inboundEvent || inboundCellsOnly) {
                val cellIn = boardObjectCell as SCBoardObjectEventCellIn
                configureEventCellIn(cellIn, boardObject)
                when (boardObject.mediaType) {
                    SCBoardObjectCoreData.MediaType.Text -> configureTextCellIn(cellIn, boardObject)
                    SCBoardObjectCoreData.MediaType.Picture -> configureImageCellIn(cellIn, boardObject)
                    SCBoardObjectCoreData.MediaType.Video -> configureVideoCellIn(cellIn, boardObject)
                    SCBoardObjectCoreData.MediaType.Audio -> configureAudioCellIn(cellIn, boardObject)
                    SCBoardObjectCoreData.MediaType.File -> configureFileCellIn(cellIn, boardObject)
                    SCBoardObjectCoreData.MediaType.VCard -> configureContactCellIn(cellIn, boardObject)
                    SCBoardObjectCoreData.MediaType.Location -> configureLocationCellIn(cellIn, boardObject)
                    SCBoardObjectCoreData.MediaType.Call -> configureCallCellIn(cellIn, boardObject)
                    else -> {
                    }
                }
            } else {
                val cellOut = boardObjectCell as SCBoardObjectEventCellOut
                configureEventCellOut(cellOut, boardObject)
                when (boardObject.mediaType) {
                    SCBoardObjectCoreData.MediaType.Text -> configureTextCellOut(cellOut, boardObject)
                    SCBoardObjectCoreData.MediaType.Picture -> configureImageCellOut(cellOut, boardObject)
                    SCBoardObjectCoreData.MediaType.Video -> configureVideoCellOut(cellOut, boardObject)
                    SCBoardObjectCoreData.MediaType.Audio -> configureAudioCellOut(cellOut, boardObject)
                    SCBoardObjectCoreData.MediaType.File -> configureFileCellOut(cellOut, boardObject)
                    SCBoardObjectCoreData.MediaType.VCard -> configureContactCellOut(cellOut, boardObject)
                    SCBoardObjectCoreData.MediaType.Location -> configureLocationCellOut(cellOut, boardObject)
                    SCBoardObjectCoreData.MediaType.Call -> configureCallCellOut(cellOut, boardObject)
                    else -> {
                    }
                }
            }
        }
        boardObjectCell.itemView.setOnClickListener { view ->

        }

    }

    /**
     * A decorator may supply a layout for any view type; null, or no decorator, falls back to the
     * default. Optional views missing from a custom layout come back null, and the features that
     * use them are skipped. An unknown view type gets an inbound cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SCBoardObjectCell {
        val cell: SCBoardObjectCell
        if (viewType == SCBoardCellType.TimeHeader.value) {
            val layout = decorator?.layoutForCellType(viewType) ?: R.layout.sc_board20_time_header_cell
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            cell = SCBoardObjectTimeHeaderCell(view, parent)
        } else if (viewType == SCBoardCellType.NewMessagesHeader.value) {
            val layout = decorator?.layoutForCellType(viewType) ?: R.layout.sc_board20_new_messages_cell
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

            cell = SCBoardObjectNewMessagesHeaderCell(view, parent)
        } else if (viewType == SCBoardCellType.EventCellIn.value) {
            val layout = decorator?.layoutForCellType(viewType) ?: R.layout.sc_board20_event_cell_in
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            cell = SCBoardObjectEventCellIn(view, parent)
        }  else if (viewType == SCBoardCellType.EventCellOut.value) {
            val layout = decorator?.layoutForCellType(viewType) ?: R.layout.sc_board20_event_cell_out
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            cell = SCBoardObjectEventCellOut(view, parent)
        } else {
            val layout = decorator?.layoutForCellType(viewType) ?: R.layout.sc_board20_event_cell_in
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            cell = SCBoardObjectEventCellIn(view, parent)
        }

        return cell
    }

    override fun dataSourceWillChangeContent(dataSource: SCBoardDataSource) {

    }


    /**
     * onChanged fires after notifyDataSetChanged, for example on a full reload; it only logs.
     */
    inner class DataObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()

            Ln.d("sc_board20", "DataObserver.onChanged()")
        }
    }
}
