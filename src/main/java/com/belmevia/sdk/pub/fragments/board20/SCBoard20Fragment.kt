/*
 * Shows the message board for one conversation as a RecyclerView fed by an SCBoardDataSource,
 * which runs as a LoaderManager loader and is kept in a ViewModel together with the target user id
 * and line filter. As the adapter's SCBoard20Decorator, it has its configure methods called for
 * each bound cell, one per media type and direction; they fill the content view, set the sender
 * name, color and avatar, and wire taps to open, download, retransmit or play content. The call
 * order is onAttach (gets the view model), then onCreate (reads the arguments into it), then
 * onCreateView. onCreateView builds the data source and starts the loader only once per view
 * model; for group chats it first builds the member list on a worker thread. The rest of the class
 * scrolls the list, shows a floating time header, handles swipe-to-reply and swipe-to-delete,
 * shows the long-press and share menus, and hands files, links, vCards and locations to other apps
 * through intents.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.ContactExtra
import com.belmevia.sdk.lib.util.device.FileUtil2
import com.belmevia.sdk.phone.PhoneNumberConverter
import com.belmevia.sdk.readreport.ReadReportHandler
import com.belmevia.sdk.pub.activities.SCSelectFriendsFragmentActivity
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCNewMessageCache
import com.belmevia.sdk.pub.core.StartType
import com.belmevia.sdk.pub.datasource.board20.IndexPath
import com.belmevia.sdk.pub.datasource.board20.SCBoardDataSource
import com.belmevia.sdk.pub.datasource.board20.SCBoardObject
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectCoreData
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectNewMessagesHeader
import com.belmevia.sdk.pub.datasource.board20.SCBoardObjectTimeHeader
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.gui.custom.SCTextView
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager
import com.belmevia.sdk.pub.storage.SCContentLoader
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.belmevia.sdk.pub.util.SCFileProviderExtra
import com.belmevia.sdk.pub.util.SCFriendUtil
import ezvcard.io.text.VCardReader

import java.lang.ref.WeakReference
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The In configure methods bind received messages: they show the sender and send read reports. The
 * Out methods bind the user's own messages: they show the submit status icon and offer retransmit
 * when status is -2. Every configure method that needs media returns at once when the object has
 * no media key, so such a cell keeps only what the adapter set up.
 */
open class SCBoard20Fragment : Fragment(), SCBoard20Decorator
{
    // True while a delayed scroll-to-bottom is queued; handleScrollPositionUpdate drops further
    // requests until the queued runnable has run and reset it.
    var delayedSCrolling: Boolean = false
    // Media keys with a transfer in progress. The three methods below synchronize on this set, so
    // they may be called from any thread, and a key added twice is stored once.
    val activeDownloads = HashSet<String>()
    // Taken from this instance's hash, so each fragment uses its own id in its LoaderManager for
    // initLoader, restartLoader and destroyLoader.
    val loaderId = Math.abs(hashCode())

    // 24-hour clock in the device's default time zone; a message sent at 9:07 pm is shown as
    // "21:07".
    val timeFormatter = SimpleDateFormat("HH:mm")
    // When false, configureEventCellIn hides the sender name view in every incoming cell, whatever
    // the grouping.
    var useNameHeader = true
    // When false, incoming cells never show the sender's avatar, even for the first message of a
    // run.
    var useSenderImage =true

    private var mColumnCount = 1
    // Only copied into the data source by dataSourceInit, so a change after the data source exists
    // has no effect until it is rebuilt.
    var dontShowCallEvents = true
    var useMessageGrouping = true
    // Lives in the view model so it survives view recreation; it reads as null and writes are
    // dropped while model is null, that is before onAttach.
    var dataSource : SCBoardDataSource?
        get(){
            return model?.dataSource
        }
        set(value){
            model?.dataSource = value
        }
    // Set only when the host context implements SCBoard20FragmentDelegate, and cleared in
    // onDetach, so every use must allow null.
    protected var delegate: SCBoard20FragmentDelegate? = null
    // Works together with currentItem: while this is true, didReloadData scrolls back to
    // currentItem after a reload, then resets this flag and tells scrollListener that loading has
    // finished.
    var loadPreviousMessages: Boolean = false
    var currentItem: SCBoardObject? = null
    // Wall-clock time of the last onTopTimeHeader call; the delayed hide only runs when no newer
    // call has replaced this value.
    var displayTime = 0L
    var displayingTopTimeHeader = false
    // Created in onCreateView on the main thread; the delayed top-header hide is posted through it
    // and is skipped while it is null.
    var handler: Handler? = null
    var scrollListener:EndlessRecyclerViewScrollListener? = null
    // When not null, each incoming and outgoing event cell highlights this text every time it is
    // bound.
    var searchText: String? = null


    // Resolved on first use, which needs an attached fragment because context!! throws otherwise;
    // the 14 entries are handed out in turn by colorForMember.
    val colorList by lazy {
        intArrayOf(
            ContextCompat.getColor(context!!, R.color.sc_community_color1),
            ContextCompat.getColor(context!!, R.color.sc_community_color2),
            ContextCompat.getColor(context!!, R.color.sc_community_color3),
            ContextCompat.getColor(context!!, R.color.sc_community_color4),
            ContextCompat.getColor(context!!, R.color.sc_community_color5),
            ContextCompat.getColor(context!!, R.color.sc_community_color6),
            ContextCompat.getColor(context!!, R.color.sc_community_color7),
            ContextCompat.getColor(context!!, R.color.sc_community_color8),
            ContextCompat.getColor(context!!, R.color.sc_community_color9),
            ContextCompat.getColor(context!!, R.color.sc_community_color10),
            ContextCompat.getColor(context!!, R.color.sc_community_color11),
            ContextCompat.getColor(context!!, R.color.sc_community_color12),
            ContextCompat.getColor(context!!, R.color.sc_community_color13),
            ContextCompat.getColor(context!!, R.color.sc_community_color14)
        )
    }
    // Remembers the color given to each user id so a member keeps the same color on every cell; it
    // is only touched inside the synchronized colorForMember.
    val colorMap = HashMap<String, Int>()
    private var model : SCBoard20FragmentVM? = null


    // Stored in the view model like dataSource; onCreate fills it from the arguments, and
    // onCreateView, onStart and onResume read it.
    var targetUserid: String?
        get() = model?.targetUserid
        set(value) {
            model?.targetUserid = value
        }

    var line : String?
        get() = model?.line
        set(value) {
            model?.line = value
        }

    // Index of the next colorList entry to hand out; colorForMember keeps it in the range 0 to 13.
    var colorNum : Int = 0

    // Built by groupInit as maps with the keys "name", "color" and "userid", and passed to every
    // presentContent call; it stays null when the target is not a friend group.
    var memberList : ArrayList<Map<String, Any>>? = null

    var listView: RecyclerView? = null
    // Subclasses may inflate another layout; the views with the ids boardListView, topTimeHeader
    // and topTimeHeaderInfo are looked up in it, and if one is missing that feature simply does
    // nothing.
    open val boardLayout: Int
        get() = R.layout.sc_board20

    // Both delegates are created in recyclerViewInit and forward shouldSwipe to shouldSwipeLeft or
    // shouldSwipeRight with the row's adapter position.
    var swipeLeftDelegate : SCSwipeController.SCSwipeControllerDelegate? = null
    var swipeRightDelegate : SCSwipeController.SCSwipeControllerDelegate? = null
    var swipeController : SCSwipeController? = null

    // Records that a transfer for mediaKey is running; hasDownloadForKey then reports true until
    // removeDownloadForKey is called with the same key.
    fun addDownloadForKey(mediaKey: String)
    {
        synchronized(activeDownloads) {
            activeDownloads.add(mediaKey)
        }
    }

    fun hasDownloadForKey(mediaKey: String): Boolean
    {
        synchronized(activeDownloads) {
            return activeDownloads.contains(mediaKey)
        }
    }

    fun removeDownloadForKey(mediaKey: String)
    {
        synchronized(activeDownloads) {
            activeDownloads.remove(mediaKey)
        }
    }

    // The callbar screen is opened first with the converted number; the call itself is placed by
    // CallNumberTask on a new thread, so the UI thread is not blocked.
    open fun callNumber(phone: String) {

        val number = PhoneNumberConverter.getDefaultInstance().convert(phone)

        C2CallSdk.startControl().openCallbar(activity, null, number, R.layout.sc_callbar, StartType.Activity)
        Thread(CallNumberTask(number)).start()
    }

    // Synchronized because groupInit calls it on a worker thread while cell binding calls it on
    // the main thread. A known user id gets its stored color. A new one takes colorList[colorNum]
    // and advances the index with wrap-around: with colorNum 13, the 14th color is returned and
    // colorNum becomes 14 % 14 = 0.
    @Synchronized
    open fun colorForMember(userid: String): Int
    {
        var color = colorMap[userid]
        if(color != null)
            return color

        // Brings the index back into range if colorNum was set from outside; for example 30
        // becomes 30 % 14 = 2.
        if (colorNum >= colorList.size)
            colorNum %= colorList.size

        color = colorList[colorNum ++]
        colorNum %= colorList.size

        colorMap.put(userid, color!!)

        return color
    }

    // The audio view always receives the text and key. When the cell is not already tracking a
    // download, a tap toggles playback if the file is local, and otherwise starts the download.
    override fun configureAudioCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {

        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage

        if (mediaKey == null) {
            return
        }

        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCAudioEventContentView
        eventContentView?.presentContent(text, mediaKey, null, memberList)

        // If monitorDownloadForKey reports true, no listener is set here and the cell's download
        // monitoring handles the state.
        if (false == cell.monitorDownloadForKey(mediaKey)) {
            if (SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)) {
                cell.setOnClickListener(View.OnClickListener { eventContentView?.togglePlayPause() })
            } else {
                // The listener holds the cell only weakly, so a tap after the cell has been
                // collected does nothing.
                val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn>(cell)
                cell.setOnClickListener(View.OnClickListener {
                    val lcell = weakCell.get()
                    lcell?.startDownloadForKey(mediaKey)
                })
            }
        }
    }

    // Same as configureAudioCellIn, except that a failed send (status -2) turns a tap into
    // retransmit, and the tap actions are only set when neither a download nor an upload is being
    // monitored.
    override fun configureAudioCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject
        val text = boardObject.textMessage
        val mediaKey = boardObject.mediaKey

        if (mediaKey == null) {
            return
        }


        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCAudioEventContentView
        eventContentView?.presentContent(text, mediaKey, null, memberList)
        // -2: submit failed
        if (dataObject.status == -2) {
            val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
            cell.setOnClickListener(View.OnClickListener {
                val lcell = weakCell.get()
                lcell?.retransmit()
            })

        }
        else {

            val isDownload = cell.monitorDownloadForKey(mediaKey)
            // The second argument is true exactly when the message status is -1, the status that
            // setSubmittedStatusIcon shows as pending.
            val isUpload = cell.monitorUploadForKey(mediaKey, dataObject.status == -1)
            val isLocal = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)

            Ln.d("sc_board20", "configureVideoCellOut: "
                    + mediaKey + " / isDownload: " + isDownload + " / isUpload: "
                    + isUpload + " / isLocal: " + isLocal)

            if (false == isDownload && false == isUpload) {
                if (isLocal) {
                    cell.setOnClickListener(View.OnClickListener { eventContentView?.togglePlayPause() })
                }
                else {
                    val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
                    cell.setOnClickListener(View.OnClickListener {
                        val lcell = weakCell.get()
                        lcell?.startDownloadForKey(mediaKey)
                    })
                }
            }
        }
    }

    // Binds the video and audio call buttons of a call event to the conversation partner: the
    // original sender if present, otherwise the message's user id. If both are null, the buttons
    // keep whatever actions they had.
    override fun configureCallCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject
        var callPartner: String? = null
        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCCallEventContentView

        callPartner = if(dataObject.originalSender != null)
            dataObject.originalSender
        else dataObject.userid


                if(null == callPartner)
                    return

            val callUserid = callPartner

        // Each action opens the callbar screen on the UI thread, then places the call on a new
        // thread; the video action passes true as the second argument to call and the audio action
        // passes false.
        eventContentView?.callVideoAction = (Runnable {
            C2CallSdk.startControl().openCallbar(activity, null, callUserid, R.layout.sc_callbar,
                    StartType.Activity)

            Thread(Runnable { SCCoreFacade.instance().call(callUserid, true, false) }).start()
        })
        eventContentView?.callAudioAction = (Runnable {
            C2CallSdk.startControl().openCallbar(activity, null, callUserid, R.layout.sc_callbar,
                    StartType.Activity)

            Thread(Runnable { SCCoreFacade.instance().call(callUserid, false, false) }).start()
        })
    }

    // Same partner choice and button actions as configureCallCellIn, applied to the outgoing cell
    // type.
    override fun configureCallCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject

        var callPartner: String? = null
        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCCallEventContentView

        callPartner = if(dataObject.originalSender != null)
            dataObject.originalSender
        else dataObject.userid


        if(null == callPartner)
            return

        val callUserid = callPartner

        eventContentView?.callVideoAction = (Runnable {
            C2CallSdk.startControl().openCallbar(activity, null, callUserid, R.layout.sc_callbar,
                    StartType.Activity)

            Thread(Runnable { SCCoreFacade.instance().call(callUserid, true, false) }).start()
        })
        eventContentView?.callAudioAction = (Runnable {
            C2CallSdk.startControl().openCallbar(activity, null, callUserid, R.layout.sc_callbar,
                    StartType.Activity)

            Thread(Runnable { SCCoreFacade.instance().call(callUserid, false, false) }).start()
        })
    }

    // When the vCard file is already on disk, the first card in it is parsed and shown. Otherwise
    // the message text is shown and the download starts at once, with no tap needed, unless the
    // cell already monitors one.
    override fun configureContactCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {


        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage
        if (mediaKey == null) {
            return
        }
        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey)
        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCContactEventContentView

        val hasLocalFile = file != null && file.exists()

        if (hasLocalFile) {
            // VCardReader comes from the ez-vcard library; use closes the reader even if readNext
            // throws, and readNext yields the first card or null for a file with none.
            val reader = VCardReader(file)
            val card = reader.use { it.readNext() }
            eventContentView?.presentVCardForKey(mediaKey, card)
        }
        else {
            eventContentView?.presentContent(text, mediaKey, null, memberList)
        }

        eventContentView?.openAction = Runnable { openVCardForKey(mediaKey) }
        eventContentView?.saveAction = Runnable { saveVCardForKey(mediaKey) }

        // Once the download completes, a rebind finds the local file and takes the parsing branch
        // above.
        if (false == hasLocalFile) {
            if (false == cell.monitorDownloadForKey(mediaKey)) {
                cell.startDownloadForKey(mediaKey)
            }
        }
    }

    // Like configureContactCellIn, but a failed send (status -2) sets tap to retransmit instead of
    // starting an automatic download.
    override fun configureContactCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject
        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage
        if (mediaKey == null) {
            return
        }
        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey)
        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCContactEventContentView
        var hasLocalFile = file != null && file.exists()

        if (hasLocalFile) {
            val reader = VCardReader(file)
            val card = reader.use { it.readNext() }
            eventContentView?.presentVCardForKey(mediaKey, card)
        }
        else {
            eventContentView?.presentContent(text, mediaKey, null, memberList)
        }
        eventContentView?.openAction = (Runnable {
            openVCardForKey(mediaKey)
        })
        eventContentView?.saveAction = (Runnable {
            saveVCardForKey(mediaKey)
        })


        if (dataObject.status == -2) {
            val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
            cell.setOnClickListener(View.OnClickListener {
                val lcell = weakCell.get()
                lcell?.retransmit()
            })
        }
        else {
            if (!hasLocalFile) {
                if (!cell.monitorDownloadForKey(mediaKey)) {
                    cell.startDownloadForKey(mediaKey)
                }
            }
        }
    }

    // Shared setup for every received message cell, called besides the media-specific configure
    // method: avatar, sender name and color, grouping, time, reply preview, read report and the
    // long-press and share actions.
    override fun configureEventCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject
        Ln.d("sc_board20", "configureEventCellIn: %d / %d / %s / %s",
                cell.adapterPosition, cell.layoutPosition, dataObject.description, boardObject.eventId)

        // The original sender wins over userid, so a message is credited to the person who first
        // wrote it; with no sender id at all, the cell is left as the adapter gave it.
        val senderUserId = if(dataObject.originalSender == null) dataObject.userid else dataObject.originalSender

        if(null == senderUserId)
            return

        // Returns a cached bitmap right away when it has one; UserImageCallback receives the cell
        // so an image that arrives later can be set on it.
        val profileImage = SCImageLoader.getInstance().getProfileImageforUserid(senderUserId, UserImageCallback(cell), true)
        if(profileImage != null)
            cell.eventCellUserImage?.setImageBitmap(profileImage)

        // Only the first message in a run from the same sender shows the avatar; later ones hide
        // it so the run reads as one block.
        if(boardObject.sameSenderOnPreviousMessage == true || !useSenderImage){
            cell.eventCellUserImage?.visibility = View.GONE
        }
        else {
            cell.eventCellUserImage?.visibility = View.VISIBLE
        }

        // A name carried by the board object wins; otherwise the friend's display name is looked
        // up, and if that is null too, the previous text stays.
        val senderName = boardObject.senderName

        if(senderName != null)
            cell.eventCellName?.text = senderName
        else {
            val displayName = SCFriendUtil.instance().displayNameForUserid(senderUserId)

            if(null != displayName)
                cell.eventCellName?.text = displayName
        }

        searchText?.let{
            cell.highlightSearchText(it)
        }



        // The same user always gets the same color through colorMap, so names stay consistently
        // colored across cells and in reply previews.
        val senderColor = colorForMember(senderUserId)
        cell.eventCellName?.setTextColor(senderColor)

        // flashOnView is a one-shot flag: it is cleared before flashing so the next rebind of this
        // object does not flash again.
        if (boardObject.flashOnView) {
            boardObject.flashOnView = false
            cell.flashCell(1000)

        }

        // With useNameHeader on, the name is shown only on the first message of a run, matching
        // the avatar rule above.
        if(useNameHeader) {
            if (boardObject.sameSenderOnPreviousMessage == true) {
                cell.eventCellNameView?.visibility = View.GONE
            }
            else {
                cell.eventCellNameView?.visibility = View.VISIBLE
            }
        }
        else
            cell.eventCellNameView?.visibility = View.GONE

            // Same-sender messages drop the top spacer so they sit close together.
            if (boardObject.sameSenderOnPreviousMessage == true) {
                cell.eventCellTopDistanceView?.visibility = View.GONE
            }

        // The time is written both to the cell and to the content view; if the content view has
        // its own time label, the cell's time view is hidden so the time appears once.
        val timeInfo = timeFormatter.format(Date(dataObject.timestamp))
        cell.eventCellTimeInfo?.text = timeInfo

        cell.eventContentView?.timeInfo?.text = timeInfo

        if(cell.eventContentView?.timeInfo  != null)
            cell.eventCellTimeInfoView?.visibility = View.GONE
        else cell.eventCellTimeInfoView?.visibility = View.VISIBLE

        // A reply shows a preview of the quoted message when presentReplyToContent reports
        // success; otherwise the reply container is hidden.
        if(boardObject.replyTo != null){
            val presented = cell.replyToContent?.presentReplyToContent(boardObject.replyTo)
            if(presented == true){
                // Tapping the preview looks up the quoted message, marks it to flash, scrolls to
                // it, and posts a notifyItemChanged so its rebind sees flashOnView and flashes.
                cell.replyToContent?.view?.setOnClickListener {
                    val indexPath = dataSource?.indexPathForEventId(boardObject.replyTo)
                    if(indexPath != null){
                        dataSource?.boardObjectAtIndexPath(indexPath)?.flashOnView = true
                        scrollToIndexPath(indexPath, true)
                        view?.post {
                            val adapter = listView?.adapter
                            adapter?.notifyItemChanged(indexPath.row)
                        }

                    }

                }
                // The preview is colored with the quoted author's member color, the same one their
                // own name uses.
                val userid = cell.replyToContent?.userid
                if(userid != null){
                    val foreground = colorForMember(userid)
                    cell.replyToContent?.setReplyToColor(foreground)
                }

                cell.eventCellReplyToContainer?.visibility = View.VISIBLE
            }
            else{
                cell.eventCellReplyToContainer?.visibility = View.GONE
            }
        }

        // 4: read
        if (dataObject.status != 4)
        {
            // This runs on every bind of a message whose status is not yet 4, so the read report
            // is repeated until the status changes, and the event is dropped from the new-message
            // cache each time.
            ReadReportHandler.newInstance().onHandleReadReport(dataObject, true)
            SCNewMessageCache.instance().remove(boardObject.eventId)
        }

        // A long press opens the menu with reply, share, forward and copy; the listener returns
        // true so the press is consumed.
        cell.setOnLongClickListner(View.OnLongClickListener {
            showLongPressMenu(cell, boardObject)
            true
        })

        cell.eventCellContentAction?.setOnClickListener(View.OnClickListener {
            showShareMenu(cell, boardObject)
        })

    }

    // Shared setup for every sent message cell: it hides the name, sets the time, shows the error
    // marker for failed sends, sets the status icon, the reply preview and the menus.
    override fun configureEventCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject

        cell.eventCellNameView?.visibility = View.GONE

        cell.eventCellTimeInfo?.text = timeFormatter.format(Date(dataObject.timestamp))

        val status = dataObject.status
        // The error marker is only ever made visible here, never hidden again.
        if (status == -2) {
            cell.cellEventErrorStatusImage?.visibility = View.VISIBLE
        }

        // Same-sender runs drop the top spacer, as in configureEventCellIn.
        if (boardObject.sameSenderOnPreviousMessage == true) {
            cell.eventCellTopDistanceView?.visibility = View.GONE
        }

        val timeInfo = timeFormatter.format(Date(dataObject.timestamp))

        // One-shot flash, as in configureEventCellIn: the flag is cleared first, so the flash
        // happens once.
        if (boardObject.flashOnView)
        {
            boardObject.flashOnView = false
            cell.flashCell(1000)

        }

        cell.eventCellTimeInfo?.text = timeInfo
        cell.eventContentView?.timeInfo?.text = timeInfo

        searchText?.let{
            cell.highlightSearchText(it)
        }

        // The cell's own time view is hidden when the content view shows the time itself.
        if(cell.eventContentView?.timeInfo  != null)
            cell.eventCellTimeInfoView?.visibility = View.GONE
        else cell.eventCellTimeInfoView?.visibility = View.VISIBLE

        // The status icon is set both on the cell and, when it has one, on the content view's
        // read-status view, which is also made visible.
        cell.eventCellReadStatus?.let {
            setSubmittedStatusIcon(it, status, boardObject.mediaType == SCBoardObjectCoreData.MediaType.Picture)
        }

        cell.eventContentView?.let {
            val view = it.readStatus
            if(view != null) {
                view.visibility = View.VISIBLE
                setSubmittedStatusIcon(view, status, boardObject.mediaType == SCBoardObjectCoreData.MediaType.Picture)
            }
        }

        // Reply preview, tap-to-jump and coloring work exactly as in configureEventCellIn.
        if(boardObject.replyTo != null){
            val presented = cell.replyToContent?.presentReplyToContent(boardObject.replyTo)
            if(presented == true){
                cell.replyToContent?.view?.setOnClickListener {
                    val indexPath = dataSource?.indexPathForEventId(boardObject.replyTo)
                    if(indexPath != null){
                        dataSource?.boardObjectAtIndexPath(indexPath)?.flashOnView = true
                        scrollToIndexPath(indexPath, true)
                        view?.post {
                            val adapter = listView?.adapter
                            adapter?.notifyItemChanged(indexPath.row)
                        }
                    }

                }

                val userid = cell.replyToContent?.userid
                if(userid != null){
                    val foreground = colorForMember(userid)
                    cell.replyToContent?.setReplyToColor(foreground)
                }

                cell.eventCellReplyToContainer?.visibility = View.VISIBLE
            }
            else{
                cell.eventCellReplyToContainer?.visibility = View.GONE
            }
        }

        // Long press and the content action button give the same menus as received messages.
        cell.setOnLongClickListner(View.OnLongClickListener {
            showLongPressMenu(cell, boardObject)
            true
        })
        cell.eventCellContentAction?.setOnClickListener(View.OnClickListener {
            showShareMenu(cell, boardObject)
        })
    }

    // File messages use two side files derived from the media key, a thumbnail and metadata, for
    // the preview. Tapping opens the file with a guessed type when it is local, and otherwise
    // starts the download.
    override fun configureFileCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {

        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage

        if (mediaKey == null) {
            return
        }

        val thumbFileKey = "://".toRegex().replaceFirst(mediaKey, "://thumb-")
        val metaDataFileKey = "://".toRegex().replaceFirst(mediaKey, "://meta-")

        val previewImage = cell.loadPreviewImageForKey(thumbFileKey)
        val metaData = cell.loadMetaDataForKey(metaDataFileKey)

        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCFileEventContentView
        if (eventContentView != null) {
            // The emoji-only styling is applied before presentContentForFile so the content is
            // laid out with it.
            if(boardObject.isEmojiOnly)
                eventContentView.emojiOnlyContent()

            eventContentView.presentContentForFile(text, mediaKey, metaData, previewImage, memberList)

            // Links, mentions and phone numbers in the caption are routed to this fragment's
            // handlers.
            configureTextViewCallback(eventContentView)
        }

        // As with audio, if the cell already monitors a download, no tap action is set here.
        if (false == cell.monitorDownloadForKey(mediaKey)) {
            val hasLocalFile = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)
            if (hasLocalFile) {

                cell.setOnClickListener(View.OnClickListener {

                    // A null MIME type makes openContentForKey guess the type from the file name.
                    openContentForKey(mediaKey, null)

                })
            }
            else {
                val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn>(cell)
                cell.setOnClickListener(View.OnClickListener {
                    val lcell = weakCell.get()
                    lcell?.startDownloadForKey(mediaKey)
                })
            }
        }
    }

    // Same preview as configureFileCellIn; a failed send (status -2) makes a tap retransmit.
    // Otherwise the tap action is set only when neither a download nor an upload is being
    // monitored.
    override fun configureFileCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject
        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage

        if (mediaKey == null) {
            return
        }
        val thumbFileKey = "://".toRegex().replaceFirst(mediaKey, "://thumb-")
        val metaDataFileKey = "://".toRegex().replaceFirst(mediaKey, "://meta-")
        val previewImage = cell.loadPreviewImageForKey(thumbFileKey)
        val metaData = cell.loadMetaDataForKey(metaDataFileKey)

        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCFileEventContentView
        if (eventContentView != null) {
            if(boardObject.isEmojiOnly)
                eventContentView.emojiOnlyContent()

            eventContentView.presentContentForFile(text, mediaKey, metaData, previewImage, memberList)

            configureTextViewCallback(eventContentView)
        }

        if (dataObject.status == -2) {
            val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
            cell.setOnClickListener(View.OnClickListener {
                val lcell = weakCell.get()
                lcell?.retransmit()
            })
        }
        else {

            // The upload monitor gets true only for status -1, as in the audio and video cells.
            val isDownload = cell.monitorDownloadForKey(mediaKey)
            val isUpload = cell.monitorUploadForKey(mediaKey, dataObject.status == -1)

            if (!isDownload && !isUpload) {

                val hasLocalFile = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)

                if (hasLocalFile) {

                    cell.setOnClickListener(View.OnClickListener {
                        openContentForKey(mediaKey, null)
                    })
                }
                else {
                    val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
                    cell.setOnClickListener(View.OnClickListener {
                        val lcell = weakCell.get()
                        lcell?.startDownloadForKey(mediaKey)
                    })
                }
            }
        }
    }

    override fun configureImageCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {

        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage

        if (mediaKey == null) {
            return
        }

        val previewImage = cell.loadPreviewImageForKey(mediaKey)
        if (previewImage != null) {
            val contentView = cell.eventContentView
            val eventContentView = contentView as? SCPictureEventContentView
            if (eventContentView != null) {

                if(boardObject.isEmojiOnly)
                    eventContentView.emojiOnlyContent()

                eventContentView.presentContent(text, mediaKey, previewImage, memberList)
                configureTextViewCallback(eventContentView)
            }
        }

        // Without a local file, no click listener is set by this method.
        val hasLocalFile = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)
        if (hasLocalFile) {
            cell.setOnClickListener(View.OnClickListener {
                openContentForKey(mediaKey, "image/*")
            })
        }
    }

    // Like configureImageCellIn, with retransmit for status -2. Otherwise, with no transfer
    // monitored, a tap opens a local file.
    override fun configureImageCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {
        val dataObject = boardObject.dataObject
        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage

        if (mediaKey == null) {
            return
        }
        val previewImage = cell.loadPreviewImageForKey(mediaKey)

        if (previewImage != null) {
            val contentView = cell.eventContentView
            val eventContentView = contentView as? SCPictureEventContentView
            if (eventContentView != null) {
                if(boardObject.isEmojiOnly)
                    eventContentView.emojiOnlyContent()

                eventContentView.presentContent(text, mediaKey, previewImage, memberList)
                configureTextViewCallback(eventContentView)
            }
        }

        if (dataObject.status == -2) {
            val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
            cell.setOnClickListener(View.OnClickListener {
                val lcell = weakCell.get()
                lcell?.retransmit()
            })
        }
        else {

            val isDownload = cell.monitorDownloadForKey(mediaKey)
            // Unlike the audio, file and video cells, the upload monitor is always given false
            // here, whatever the status.
            val isUpload = cell.monitorUploadForKey(mediaKey, false)

            if (!isDownload && !isUpload) {

                val hasLocalFile = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)
                if (hasLocalFile) {
                    cell.setOnClickListener(View.OnClickListener {
                        openContentForKey(mediaKey, "image/*")
                    })
                }
            }
        }
    }
    // Location messages carry their address inside the media key. A tap always opens the location,
    // with no local file needed.
    override fun configureLocationCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {

        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage
        if (mediaKey == null) {
            return
        }

        // Each ", " becomes a line break, so an address of the form "street, city" is shown on two
        // lines; a null address stays null.
        val address = SCRichMessagingManager.extractAddress(mediaKey)?.replace(", ", "\n")

        val previewImage = cell.loadPreviewImageForKey(mediaKey)
        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCLocationEventContentView
        if (eventContentView != null) {

            if(boardObject.isEmojiOnly)
                eventContentView.emojiOnlyContent()
            eventContentView.presentContentForLocation(text, address, previewImage, memberList)
            configureTextViewCallback(eventContentView)
        }
        cell.setOnClickListener(View.OnClickListener {
            showLocationForKey(mediaKey)
        })
    }

    // Identical to configureLocationCellIn; sent locations have no retransmit handling here.
    override fun configureLocationCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage
        if (mediaKey == null) {
            return
        }

        val address = SCRichMessagingManager.extractAddress(mediaKey)?.replace(", ", "\n")

        val previewImage = cell.loadPreviewImageForKey(mediaKey)
        val contentView = cell.eventContentView
        val eventContentView = contentView as? SCLocationEventContentView
        if (eventContentView != null) {

            if(boardObject.isEmojiOnly)
                eventContentView.emojiOnlyContent()

            eventContentView.presentContentForLocation(text, address, previewImage, memberList)
            configureTextViewCallback(eventContentView)
        }
        cell.setOnClickListener(View.OnClickListener {
            showLocationForKey(mediaKey)
        })
    }

    // Connects the taps detected in a text content view to this fragment: mentions open the user's
    // details, phone numbers start a call through callNumber, and web URLs open in a viewer. Email
    // and hashtag taps do nothing.
    open fun configureTextViewCallback(eventContentView: SCTextEventContentView) {
        eventContentView.delegate = (object : SCTextView.SCTextViewCallback {
            override fun mentionClick(mention: String) {
                showUserDetail(mention)
            }
            override fun phoneNumberClick(phoneNumber: String) {
                callNumber(phoneNumber)
            }
            override fun emailClick(email: String) {
            }
            override fun hashTagClick(hashTag: String) {
            }
            override fun webUrlClick(webUrl: String) {
                openUrl(webUrl)
            }
        })
    }

    // Fills the new-messages divider with the header text computed by the data source.
    override fun configureNewMessagesHeaderCell(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectNewMessagesHeaderCell, boardObject: SCBoardObjectNewMessagesHeader) {
        cell.headerInfo?.text = boardObject.sectionHeader
    }

    // Plain text has no media action, so the content action button is hidden. A null message is
    // shown as an empty string, and nothing is filled unless the content view is a text content
    // view.
    override fun configureTextCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {

        val text = boardObject.textMessage ?: ""
        cell.eventCellContentAction?.visibility = View.GONE
        val contentView = cell.eventContentView
        if (contentView != null && contentView is SCTextEventContentView) {
            val eventContentLayout = contentView
            eventContentLayout.let{
                if(boardObject.isEmojiOnly)
                    eventContentLayout.emojiOnlyContent()

                eventContentLayout.presentContent(text, null, null, memberList)
                configureTextViewCallback(eventContentLayout)
            }
        }
    }

    // Identical to configureTextCellIn, for the outgoing cell type.
    override fun configureTextCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val text = boardObject.textMessage ?: ""
        cell.eventCellContentAction?.visibility = View.GONE
        val contentView = cell.eventContentView
        if (contentView != null && contentView is SCTextEventContentView) {
            val eventContentLayout = contentView
            eventContentLayout.let{
                if(boardObject.isEmojiOnly)
                    eventContentLayout.emojiOnlyContent()
                eventContentLayout.presentContent(text, null, null, memberList)
                configureTextViewCallback(eventContentLayout)
            }
        }
    }

    // Fills the inline time header row with the text the data source prepared for that section.
    override fun configureTimeHeaderCell(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectTimeHeaderCell, boardObject: SCBoardObjectTimeHeader) {
        cell.timeHeaderInfo?.text = boardObject.timeHeader
    }


    override fun configureVideoCellIn(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn, boardObject: SCBoardObjectCoreData) {
        val mediaKey = boardObject.mediaKey

        val text = boardObject.textMessage

        if (mediaKey == null) {
            return
        }
        val thumbFileKey = "://".toRegex().replaceFirst(mediaKey, "://thumb-")
        val previewImage = cell.loadPreviewImageForKey(thumbFileKey)

        val contentView = cell.eventContentView

        val eventContentView = contentView as? SCVideoEventContentView

        eventContentView?.let{
            if(boardObject.isEmojiOnly)
                eventContentView.emojiOnlyContent()
            eventContentView.presentContent(text, mediaKey, previewImage, memberList)
            configureTextViewCallback(eventContentView)
        }

        if (!cell.monitorDownloadForKey(mediaKey)) {

            val hasLocalFile = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)
            if (hasLocalFile) {
                cell.setOnClickListener(View.OnClickListener {
                    openContentForKey(mediaKey, "video/*")
                })
            }
            else {
                val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellIn>(cell)
                cell.setOnClickListener(View.OnClickListener {
                    val lcell = weakCell.get()
                    lcell?.startDownloadForKey(mediaKey)
                })
            }
        }
    }

    // Like configureVideoCellIn, with retransmit for status -2, and taps set only when neither a
    // download nor an upload is monitored.
    override fun configureVideoCellOut(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut, boardObject: SCBoardObjectCoreData) {

        val dataObject = boardObject.dataObject

        val mediaKey = boardObject.mediaKey
        val text = boardObject.textMessage

        if (mediaKey == null) {
            return
        }
        val thumbFileKey= "://".toRegex().replaceFirst(mediaKey, "://thumb-")
        val previewImage = cell.loadPreviewImageForKey(thumbFileKey)

        val contentView = cell.eventContentView

        val eventContentView = contentView as? SCVideoEventContentView

        eventContentView?.let{
            if(boardObject.isEmojiOnly)
                eventContentView.emojiOnlyContent()
            eventContentView.presentContent(text, mediaKey, previewImage, memberList)
            configureTextViewCallback(eventContentView)
        }


        if (dataObject.status == -2) {
            val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
            cell.setOnClickListener(View.OnClickListener {
                val lcell = weakCell.get()
                lcell?.retransmit()
            })
        }
        else {

            val isDownload = cell.monitorDownloadForKey(mediaKey)
            val isUpload = cell.monitorUploadForKey(mediaKey, dataObject.status == -1)
            val isLocal = SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey)

            Ln.d("sc_board20", "configureVideoCellOut: "
                    + mediaKey + " / isDownload: " + isDownload + " / isUpload: "
                    + isUpload + " / isLocal: " + isLocal)

            if (!isDownload && !isUpload) {
                if (isLocal) {
                    cell.setOnClickListener(View.OnClickListener { openContentForKey(mediaKey, "video/*") })
                }
                else {
                    val weakCell = WeakReference<SCBoard20RecyclerViewAdapter.SCBoardObjectEventCellOut>(cell)
                    cell.setOnClickListener(View.OnClickListener {
                        val lcell = weakCell.get()
                        lcell?.startDownloadForKey(mediaKey)
                    })
                }
            }
        }
    }

    // MARK: Fragment Lifecycle

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // The view model is taken here, before onCreate, because the targetUserid, line and
        // dataSource properties all read and write through it.
        model = ViewModelProviders.of(this).get<SCBoard20FragmentVM>(SCBoard20FragmentVM::class.java)

        if (context is SCBoard20FragmentDelegate) {
            delegate = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        Ln.d("sc_board20", "SCBoard20Fragment:onCreate()")
        // Writing these properties only works because onAttach has already set model; the line
        // argument is read here, though newInstance only ever puts the target user id.
        if (arguments != null) {
            this.targetUserid = arguments?.getString(ARG_TARGET_USERID)
            this.line = arguments?.getString(ARG_LINE)
        }
    }


    // Creates a fresh data source, stores it in the view model, and copies in the target, the
    // optional line filter and both display flags; it must run after onAttach or the new source is
    // dropped.
    open fun dataSourceInit()
    {

        dataSource = SCBoardDataSource()

        dataSource?.setTargetUserid(this.targetUserid)
        this.line?.let {
            dataSource?.setLineFilter(it)
        }
        dataSource?.setDontShowCallEvents(dontShowCallEvents)
        dataSource?.setUseMessageGrouping(useMessageGrouping)
    }

    open fun loaderInit()
    {
        val ds = dataSource ?: return
        Ln.d("sc_board20", "SCBoard20Fragment:loaderInit()")
        // initLoader reuses an existing loader for loaderId if there is one, so calling it again
        // does not restart loading.
        LoaderManager.getInstance(this).initLoader(loaderId, null, ds)
    }

    // Called to force a fresh load; restartLoader throws away the current loader's data and runs
    // it again with the same data source.
    override fun loaderManagerPerformReload()
    {
        if (dataSource != null) {
            LoaderManager.getInstance(this).restartLoader(loaderId, null, dataSource!!)
        }
    }

    // Only acts after a load of older messages: it keeps the reader's place by scrolling to the
    // row where currentItem now sits, because the rows above it have grown.
    override fun didReloadData()
    {
        if (loadPreviousMessages) {
            // Posted to the view's queue so the scroll happens after the adapter has applied the
            // reloaded data; the flag is reset and the scroll listener released even if
            // currentItem is no longer found.
            view?.post {
                val list = listView
                val item = currentItem
                if (item != null) {
                    val indexPath = dataSource?.indexPathForBoardObject(item)
                    if (indexPath != null && list != null) {
                        list.scrollToPosition(indexPath.row)
                    }
                }
                loadPreviousMessages = false
                scrollListener?.finishedLoading()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        Ln.d("sc_board20", "SCBoard20Fragment:onCreateView() - inflate")

        val view : View = inflater.inflate(boardLayout, container, false)

        // The view model outlives the view, so on recreation the existing data source and loader
        // are reused and this setup is skipped until onDestroy resets initialized.
        val initialized = model?.initialized
        if(initialized != true){
            dataSourceInit()
            val tu = targetUserid
            if(null == tu)
                loaderInit()
            else {
                // For a friend group, the member list and colors are built on a worker thread
                // first, and the loader is started on the UI thread only afterwards, so memberList
                // exists before the loader is started. If the activity is gone by then, the loader
                // is not started.
                val isFriendGroup = SCCoreFacade.instance().isFriendGroup(tu)
                if (isFriendGroup) {
                    Thread(Runnable {
                        groupInit()
                        activity?.runOnUiThread {
                            loaderInit()
                        }
                    }).start()
                }
                else {
                    loaderInit()
                }
            }
            // Set at once, before a group's worker thread has finished, so a quick recreation does
            // not start a second setup.
            model?.initialized = true
        }


        // A new Handler on the main thread for every created view, used by onTopTimeHeader.
        handler = Handler()

        Ln.d("sc_board20", "SCBoard20Fragment:onCreateView() - inflate done")

        // The list is wired only when both the list view and a data source exist.
        listView = view.findViewById(R.id.boardListView)
        listView?.let{
            val ds = dataSource
            if(null != ds)
                recyclerViewInit(view, it, ds)
        }

        return view
    }

    // Text is always shareable. Picture, video, file, audio and vCard messages are shareable only
    // when they have a media key and the file is already local; for example, a video not yet
    // downloaded returns false, so the Share item is left out. Every other media type returns
    // false.
    open fun isShareable(                    boardObject: SCBoardObjectCoreData): Boolean {

        when(boardObject.mediaType){
            SCBoardObjectCoreData.MediaType.Text->{
            }
            SCBoardObjectCoreData.MediaType.Picture->{
                val mediaKey = boardObject.mediaKey
                if(mediaKey == null)
                    return false
                if (SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey) == false)
                    return false
            }
            SCBoardObjectCoreData.MediaType.Video->{
                val mediaKey = boardObject.mediaKey
                if(mediaKey == null)
                    return false
                if (SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey) == false)
                    return false
            }
            SCBoardObjectCoreData.MediaType.File->{
                val mediaKey = boardObject.mediaKey
                if(mediaKey == null)
                    return false
                if (SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey) == false)
                    return false
            }
            SCBoardObjectCoreData.MediaType.Audio->{
                val mediaKey = boardObject.mediaKey
                if(mediaKey == null)
                    return false
                if (SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey) == false)
                    return false
            }
            SCBoardObjectCoreData.MediaType.VCard->{
                val mediaKey = boardObject.mediaKey
                if(mediaKey == null)
                    return false
                if (SCContentLoader.instance().hasLocalFileForMediaKey(mediaKey) == false)
                    return false
            }
            else -> return false
        }



        // Reached for Text and for media types whose local file exists.
        return true
    }

    override fun onStart() {
        super.onStart()
        // Marks this conversation as the active one while the fragment is visible; isActiveChat
        // compares against it.
        Companion.setActiveChat(targetUserid)
    }

    override fun onStop() {

        // Cleared before the parent's onStop, so no user counts as the active chat once the board
        // is hidden.
        Companion.setActiveChat(null)
        super.onStop()
    }

    override fun onDestroy()
    {

        // The loader is destroyed and the adapter detached before the data source is dismissed, so
        // no load result or bind reaches a dismissed source.
        LoaderManager.getInstance(this).destroyLoader(loaderId)

        listView?.adapter = null
        if(dataSource != null)
            dataSource!!.dismiss()
        // Lets the next onCreateView run the full setup again, even if the view model survives.
        model?.initialized = false

        super.onDestroy()
    }

    // For group chats, the member list is checked on a worker thread each time the board comes
    // back, so changes made elsewhere are picked up.
    override fun onResume() {
        super.onResume()

        targetUserid?.let {

            if (SCCoreFacade.instance().isFriendGroup(it) == true) {
                Thread(Runnable {
                    reinitGroup()
                }).start()
            }
        }
    }

    // Dropping the host reference here means reply requests made after detaching are ignored.
    override fun onDetach()
    {
        super.onDetach()
        delegate = null
    }

    // Wires the list: a layout manager that survives inconsistent layouts, the adapter with this
    // fragment as decorator, the scroll listener that loads older messages, a layout-change
    // listener, and two swipe controllers. It does nothing if the fragment has no activity.
    open fun recyclerViewInit(v: View, listView: RecyclerView, ds: SCBoardDataSource)
    {

        val activity = activity ?: return
        // WrapContentLinearLayoutManager swallows IndexOutOfBoundsException during layout, so a
        // layout pass over stale data does not crash.
        listView.layoutManager = WrapContentLinearLayoutManager(activity)
        val adapter = SCBoard20RecyclerViewAdapter(ds, this)

        listView.adapter = adapter
        val layoutManager = listView.layoutManager
        // Kept in a field because didReloadData calls finishedLoading on it after older messages
        // arrive.
        scrollListener = recyclerViewScrollListener(this@SCBoard20Fragment, layoutManager)

        listView.addOnScrollListener(scrollListener!!)


        val onLayoutChangeListener = recyclerViewLayoutChangeListener(listView)

        listView.addOnLayoutChangeListener(onLayoutChangeListener)

        // The swipe callbacks get the fragment only through a weak reference, so they do nothing
        // once it has been collected.
        val weakBoard20Fragment = WeakReference<SCBoard20Fragment>(this)

        //adding swipe controller
        val swipeRightController = SCSwipeController(adapter, swipeControllerRightCallback(weakBoard20Fragment), ItemTouchHelper.RIGHT, "Reply")
        // Right swipe, labelled "Reply", is allowed per row by shouldSwipeRight; a missing holder
        // is passed as position -1.
        swipeRightDelegate = object : SCSwipeController.SCSwipeControllerDelegate {
            override fun shouldSwipe(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder?): Boolean {
                return shouldSwipeRight(viewHolder?.adapterPosition ?: -1)
            }
        }
        swipeRightController.delegate = swipeRightDelegate
        val itemTouchHelper = ItemTouchHelper(swipeRightController)
        itemTouchHelper.attachToRecyclerView(listView)


        // Left swipe, labelled "Remove", has its own ItemTouchHelper and asks shouldSwipeLeft the
        // same way.
        val swipeLeftController = SCSwipeController(adapter, swipeControllerLeftCallback(weakBoard20Fragment), ItemTouchHelper.LEFT, "Remove")
        swipeLeftDelegate = object : SCSwipeController.SCSwipeControllerDelegate {
            override fun shouldSwipe(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder?): Boolean {
                return shouldSwipeLeft(viewHolder?.adapterPosition ?: -1)
            }

        }
        swipeLeftController.delegate = swipeLeftDelegate

        val itemTouchHelperLeft = ItemTouchHelper(swipeLeftController)

        itemTouchHelperLeft.attachToRecyclerView(listView)
    }

    /**
     * Called by the left swipe controller; deletes the message.
     */
    open fun onSwipeLeft(position: Int) {
        onDeleteChatMessage(position)

    }

    /**
     * Called by the right swipe controller; replies to the message.
     */
    open fun onSwipeRight(position: Int) {
        onReplyTo(position)
    }

    // Subclasses can override either check to block a swipe for some rows, for example headers;
    // the base class allows every row, including position -1.
    open fun shouldSwipeLeft(position: Int): Boolean {
        return true
    }

    open fun shouldSwipeRight(position: Int): Boolean {
        return true
    }


    // Scrolls to the last row when the adapter requests it, delayed by the animator's add duration
    // (250 ms without an animator), so new items are in place first. Requests made while one is
    // pending are dropped, and the target row is read when the runnable runs, so items added
    // meanwhile are included.
    override fun handleScrollPositionUpdate(adapter: SCBoard20RecyclerViewAdapter, smooth: Boolean) {
        if (adapter.scrollToBottom) {
            listView?.let{
                if (delayedSCrolling == true) {
                    return
                }
                delayedSCrolling = true

                val runnable = Runnable {
                    if(it.adapter?.itemCount ?: 0 > 0) {
                        if (smooth) {
                            it.smoothScrollToPosition(adapter.itemCount - 1)
                        }
                        else {
                            it.scrollToPosition(adapter.itemCount - 1)
                        }
                    }
                    delayedSCrolling = false
                }
                val delayTime = it.itemAnimator?.addDuration ?: 250L
                it.postDelayed(runnable, delayTime)
            }
        }
    }

    // Called with the first visible row (-1 for none). If that row is the section's own time
    // header, the floating copy is hidden because the real one is visible. Otherwise the floating
    // header shows the section's time. Each call pushes back an auto-hide by 2 seconds.
    open fun onTopTimeHeader(topPosition: Int)
    {
        if(topPosition == -1)
            return

        val ds = dataSource
        // The section argument is always 0, so rows are addressed the same way as in the rest of
        // this class.
        val thr = ds?.timeHeaderObjectForIndexPath(IndexPath(topPosition, 0))

        if (thr != null) {
            if (ds?.indexPathForBoardObject(thr)?.row == topPosition) {
                hideTopTimeHeader()
                return
            }
            if (false == displayingTopTimeHeader) {
                showTopTimeHeaderForPosition(topPosition, thr)
            }
        }

        // Each posted check hides only if no newer call came within about 2 seconds: a call at t=0
        // and another at t=500 ms leave a gap of only 1500 ms at the first check, so only the
        // second check hides the header.
        displayTime = System.currentTimeMillis()
        handler?.postDelayed({
            val now = System.currentTimeMillis()
            if (now - displayTime > 1950) {
                hideTopTimeHeader()
            }
        }, 2000)
    }

    // Does nothing when the header is not shown, so repeated calls from the delayed checks are
    // harmless.
    open fun hideTopTimeHeader() {
        if (false == displayingTopTimeHeader)
            return;

        val topTimeHeader = view?.findViewById<ConstraintLayout>(R.id.topTimeHeader)
        topTimeHeader?.visibility = View.GONE

        displayingTopTimeHeader = false
    }

    // Sets the flag first, so onTopTimeHeader does not show the header again while it is visible,
    // then fills the text and shows the view.
    open fun showTopTimeHeaderForPosition(topPosition: Int, th: SCBoardObjectTimeHeader)
    {
        displayingTopTimeHeader = true

        val topTimeHeaderInfo = view?.findViewById<TextView>(R.id.topTimeHeaderInfo)
        topTimeHeaderInfo?.text = th.timeHeader

        val topTimeHeader = view?.findViewById<ConstraintLayout>(R.id.topTimeHeader)
        topTimeHeader?.visibility = View.VISIBLE
    }

    // Runs on a worker thread from onCreateView and reinitGroup. It builds one map per member with
    // a non-empty joined name, giving each a color through colorForMember, and replaces memberList
    // only when at least one member qualified.
    open fun groupInit() {
        Ln.d("sc_board20", "SCBoard20Fragment:groupInit()")

        val group = SCCoreFacade.instance().getFriendGroup(targetUserid)
        group?.let{
            val members = it.memberIds
            val newMemberList = ArrayList<Map<String, Any>>()

            for(m in members){
                // First and last name are joined with an empty third part; members for whom this
                // gives null or an empty string are skipped.
                val fullname = ContactExtra.joinNames(m.firstName, m.lastName, "")
                val userid = m.id
                val color = colorForMember(userid)
                if (null != fullname && fullname.length > 0)
                {
                    val map = HashMap<String, Any>()
                    map["name"] = fullname
                    map["color"] = color
                    map["userid"] = userid
                    newMemberList.add(map)
                }
            }

            // If no member had a name, the previous memberList is kept, not cleared.
            if(newMemberList.size > 0)
                memberList = newMemberList
        }
    }

    // Rebuilds the member list only when the group's member count differs from the current
    // memberList size (0 when memberList is null), and does nothing if the group or its members
    // are null.
    open fun reinitGroup() {

        val group = SCCoreFacade.instance().getFriendGroup(targetUserid)

        group?.let{
            val members = it.members

            if (members != null)
            {
                val mc = memberList?.size ?: 0
                if (members.size != mc)
                {
                    Ln.d("sc_board20", "Group has been modified, re-init")

                    groupInit()
                }
            }
        }
    }

    // Only real messages are deleted; header rows at that position fail the cast and are ignored.
    // The deletion runs in DeleteChatMessageTask.
    open fun onDeleteChatMessage(pos: Int) {
        val boardObject = dataSource?.boardObjectAtIndexPath(IndexPath(pos, 0))
        if (boardObject != null) {
            val dbo = boardObject as? SCBoardObjectCoreData
            if (dbo != null) {
                DeleteChatMessageTask(dbo, activity).execute()
            }
        }
    }

    // Asks the host to open a reply to the message at that row; headers and a missing delegate
    // make this do nothing.
    open fun onReplyTo(position: Int) {
        val boardObject = dataSource?.boardObjectAtIndexPath(IndexPath(position, 0))
        if (boardObject != null) {
            val boardObjectCoreData = boardObject as? SCBoardObjectCoreData
            if (boardObjectCoreData != null) {
                if(delegate != null){
                    delegate!!.presentReplyToForEventId(boardObjectCoreData.eventId)
                }
            }
        }
    }

    // Posted so it runs after pending adapter updates; rows at or beyond the current item count
    // are ignored instead of scrolled to.
    open fun scrollToIndexPath(indexPath: IndexPath, smooth: Boolean) {
        listView?.let{ list ->
            list.post {

                val count = list.adapter?.itemCount ?: 0
                if(indexPath.row < count){
                    if(smooth)
                        list.smoothScrollToPosition(indexPath.row)
                    else list.scrollToPosition(indexPath.row)
                }
            }
        }
    }

    // Maps the message status to an icon: -2 and 3 show the error icon, -1 and 1 pending, 2 ok, 4
    // read, and 5 payment.
    open fun setSubmittedStatusIcon(readStatus: ImageView, status: Int, isImage : Boolean)
    {

        var iconId = 0

        when (status)
        {
            -2->{
                iconId = R.drawable.ic_sc_icon_msg_status_error
            }
            -1->{
                iconId = R.drawable.ic_sc_icon_msg_status_pending_4
            }
            1->{
                iconId = R.drawable.ic_sc_icon_msg_status_pending_4
            }
            2->{
                iconId = R.drawable.ic_sc_icon_msg_status_ok
            }
            3->{
                iconId = R.drawable.ic_sc_icon_msg_status_error
            }
            4->{
                iconId = R.drawable.ic_sc_icon_msg_status_read
            }
            5->{
                iconId = R.drawable.ic_sc_icon_msg_status_payment
            }
            else ->{
                iconId = 0
            }
        }

        // For any other status the image is not touched, so the view keeps whatever icon it showed
        // before.
        if (iconId != 0) {
            readStatus.setImageResource(iconId)
        }
    }

    // Puts the text on the clipboard under the label "Message"; nothing happens when there is no
    // activity.
    open fun copyTextMessage(messageText: String)
    {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText("Message", messageText)
        clipboard?.setPrimaryClip(clip)
    }

    // Copies the media as a content URI from the file provider rather than as raw data, and
    // returns without copying when there is no activity or no local file.
    open fun copyRichMessage(mediaKey: String, text: String?)
    {
        val context = activity ?: return

        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey) ?: return

        if (!file.exists())
            return

        val uri = SCFileProviderExtra.getProviderFileUri(context, file)
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        activity?.let {
            val clip = ClipData.newUri(it.contentResolver, "Media", uri)
            clipboard?.setPrimaryClip(clip)
        }
    }

    // Returns null here; subclasses can override it to supply their own data detectors for a text.
    open fun dataDetectorsForText(text: String): HashMap<String, Any>? = null
    // Opens the contact detail screen only for a user id found in the friend table; lookup errors
    // are caught so a bad mention tap cannot crash the board.
    open fun showUserDetail(userid: String)
    {
        try {
            val friend = SCFriendData.dao().queryForId(userid)
            if (friend != null) {
                C2CallSdk.startControl().openContactDetail(activity, null, R.layout.sc_contact_detail, friend, StartType.Activity)
            }
        }
        catch (ex: Exception) {
            Ln.e("sc_board20", "showUserDetail", ex)
        }

    }

    // Reply and Forward are always offered, Share only when isShareable allows it, and Copy
    // always. The share action picks text, vCard or media sharing by whether a media key exists
    // and by media type.
    open fun showLongPressMenu(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCell, boardObject: SCBoardObjectCoreData)
    {
        val builder = SCChoiceDialog.Builder(activity)
        builder.addItem(R.string.sc_dlg_board20_replyto, 0, 0, Runnable {
            delegate?.presentReplyToForEventId(boardObject.eventId)
        })
        if (isShareable(boardObject)) {
            builder.addItem(R.string.sc_dlg_board20_share, 0, 0, Runnable {
                val mediaKey = boardObject.mediaKey
                if (mediaKey == null)
                    shareMessageText(boardObject.textMessage ?: "")
                else if (boardObject.mediaType == SCBoardObjectCoreData.MediaType.VCard)
                    shareVCardForKey(mediaKey)
                else
                    shareMediaFileForKey(mediaKey, boardObject.textMessage)
            })
        }
        builder.addItem(R.string.sc_dlg_board20_forward, 0, 0, Runnable {
            forwardMessage(boardObject.eventId)
        })
        builder.addItem(R.string.sc_dlg_board20_copy, 0, 0, Runnable {
            val mediaKey = boardObject.mediaKey
            // Text messages, and any message without a media key, copy their text (empty when
            // null); everything else copies the local file's URI.
            if (boardObject.mediaType == SCBoardObjectCoreData.MediaType.Text || mediaKey == null)
                copyTextMessage(boardObject.textMessage ?: "")
            else
                copyRichMessage(mediaKey, boardObject.textMessage)
        })
        builder.build().show()
    }

    // The same share and forward choices as the long-press menu, without Reply or Copy.
    open fun showShareMenu(cell: SCBoard20RecyclerViewAdapter.SCBoardObjectEventCell, boardObject: SCBoardObjectCoreData)
    {
        val builder = SCChoiceDialog.Builder(activity)
        if (isShareable(boardObject)) {
            builder.addItem(R.string.sc_dlg_board20_share, 0, 0, Runnable {
                val mediaKey = boardObject.mediaKey
                if (mediaKey == null)
                    shareMessageText(boardObject.textMessage ?: "")
                else if (boardObject.mediaType == SCBoardObjectCoreData.MediaType.VCard)
                    shareVCardForKey(mediaKey)
                else
                    shareMediaFileForKey(mediaKey, boardObject.textMessage)
            })
        }
        builder.addItem(R.string.sc_dlg_board20_forward, 0, 0, Runnable {
            forwardMessage(boardObject.eventId)
        })
        builder.build().show()
    }

    open fun shareMediaFileForKey(mediaKey: String, text: String?)
    {
        val context = activity ?: return

        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey) ?: return

        val uri = SCFileProviderExtra.getProviderFileUri(context, file)
        val mimeType = FileUtil2.guessMimeType(file)
        val intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.setType(mimeType ?: "*/*")
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text)
        }
        // The receiving app needs this read grant to open the file provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            startActivity(intent)
        }
        catch (ex: Exception) {
            // no app available to receive the file
        }
    }

    // Wraps the text in a chooser titled "Share using", so the user picks the app every time.
    open fun shareMessageText(text: String)
    {
        val intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, text)

        try {
            startActivity(Intent.createChooser(intent, "Share using"))
        }
        catch (ex: Exception) {
            // no app available to receive the text
        }
    }

    // Sends the vCard file as a text/x-vcard stream; it does nothing when there is no activity or
    // the file is missing, and a failure to start is caught.
    open fun shareVCardForKey(mediaKey: String)
    {
        val context = activity ?: return

        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey) ?: return

        if (file.exists()) {
            val uri = SCFileProviderExtra.getProviderFileUri(context, file)
            val intent = Intent(Intent.ACTION_SEND)

            intent.setType("text/x-vcard")
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            val chooser = Intent.createChooser(intent, "Save Contact")

            try {
                startActivity(intent)
            }
            catch (ex: Exception) {
                Ln.e("sc_board20", "shareVCardForKey: " + mediaKey, ex)
            }
        }
    }

    // Opens the vCard with ACTION_VIEW and type text/x-vcard, so an app that handles contacts can
    // import it.
    open fun saveVCardForKey(mediaKey: String)
    {
        val context = activity ?: return

        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey) ?: return

        if (file.exists()) {
            val uri = SCFileProviderExtra.getProviderFileUri(context, file)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setDataAndType(uri, "text/x-vcard")

            try {
                startActivity(intent)
            }
            catch (ex: Exception) {
                Ln.e("sc_board20", "saveVCardForKey: " + mediaKey, ex)
            }
        }
    }

    // Any string is passed to Uri.parse; if no app can view the result, the exception is caught
    // instead of crashing.
    open fun openUrl(url: String)
    {
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(url))
        try {
            startActivity(i)
        }
        catch (ex: Exception) {
            Ln.e("sc_board20", "openUrl: " + url, ex)
        }
    }

    // Views the local vCard and, when the contacts package offers an activity whose name contains
    // ImportVCardActivity, sends the intent straight to that package.
    open fun openVCardForKey(mediaKey: String)
    {
        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey) ?: return

        if (file.exists()) {
            val context = activity ?: return
            val uri = SCFileProviderExtra.getProviderFileUri(context, file)
            val extension = "vcf"

            val myMime = MimeTypeMap.getSingleton()
            val type = myMime.getMimeTypeFromExtension(extension)

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, type)
            intent.setDataAndType(uri, "text/x-vcard")

            try {
                val mgr = context.getPackageManager()
                if (null != mgr) {
                    val info = mgr.queryIntentActivities(intent, 0)
                    if (null != info) {
                        // prefer the contacts app's vCard import activity
                        for (i in info) {
                            // The scan stops at the first match, or at the first entry without
                            // activityInfo; if nothing matches, the intent stays open to any app.
                            val ai = i.activityInfo ?: break
                            val className = ai.packageName
                            val name = ai.name
                            if (className.equals("com.android.contacts")) {
                                if (name.contains("ImportVCardActivity")) {
                                    intent.setPackage(className)
                                    break
                                }
                            }
                        }
                    }
                }

                startActivity(intent)
            }
            catch (ex: Exception) {
                Ln.e("sc_board20", "openVCardForKey: " + mediaKey, ex)
            }
        }
    }

    // Builds a geo URI that searches for the coordinates; latitude 52.5 and longitude 13.4 give
    // "geo:0,0?q=52.5,13.4". Keys without a location return early.
    open fun showLocationForKey(mediaKey: String)
    {
        val result = SCRichMessagingManager.extractLocation(mediaKey) ?: return

        val uri = "geo:0,0?q=" + result.latitude + "," + result.longitude

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

        try {
            startActivity(intent)
        }
        catch (ex: Exception) {
            Ln.e("sc_board20", "showLocationForKey: " + mediaKey, ex)
        }
    }


    // Opens the local file in a viewer with the given MIME type, or with a type guessed from the
    // file name when mimeType is null (the guess may be null). It does nothing without an activity
    // or a local file.
    open fun openContentForKey(mediaKey: String, mimeType: String?) {
        val context = activity ?: return
        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey) ?: return
        if (file.exists()) {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            val uri = SCFileProviderExtra.getProviderFileUri(context, file)
            val type: String?

            if (mimeType == null) {
                type = URLConnection.guessContentTypeFromName(file.name)
            }
            else {
                type = mimeType
            }

            intent.setDataAndType(uri, type)
            // Needed so the viewer app can read the file provider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            if(null != activity) {
                startActivity(intent)
            }
        }
    }


    // Opens the friend picker in forward mode and passes the message's event id as the tag, so the
    // picker knows which message to forward.
    open fun forwardMessage(messageKey: String)
    {
        Ln.d("sc_board20", "SCBoardListItemTextController.onForwardMessage()")
        val intent = Intent(activity, SCSelectFriendsFragmentActivity::class.java)
        intent.putExtra("com.belmevia.sdk.sel_key_friends", "sc_select_forward")
        intent.putExtra("com.belmevia.sdk.sel_tag", messageKey)
        startActivity(intent)
    }


    // A LinearLayoutManager that catches IndexOutOfBoundsException in onLayoutChildren; the failed
    // layout pass is abandoned instead of crashing the app.
    inner class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            }
            catch (e: IndexOutOfBoundsException) {
                Ln.e("sc_board20", "IndexOutOfBoundsException in RecyclerView happens")
            }

        }

    }

    // Implemented by the host activity to open the reply composer for the given event id; onAttach
    // picks it up, and swipe-right and the Reply menu item call it.
    interface SCBoard20FragmentDelegate {
        fun presentReplyToForEventId(eventId: String)
    }

    // Argument keys and the process-wide active chat, shared by all instances of this fragment.
    companion object {

        private val ARG_TARGET_USERID = "target-userid"
        private val ARG_LINE = "line"
        /**
         * Only one chat counts as active at a time: the one whose fragment was started most
         * recently and not yet stopped.
         */
        private var activeChatUser : String? = null

        /**
         * Compares with the active user; it is false for every user id while no board is started.
         */
        @JvmStatic
        fun isActiveChat(userid: String): Boolean {
            return userid == activeChatUser
        }

        @JvmStatic
        fun setActiveChat(userid: String?) {activeChatUser = userid}
        /**
         * Only sets arguments when targetUserid is not null, so a fragment made with null has no
         * arguments and onCreate leaves targetUserid and line unset.
         */
        fun newInstance(targetUserid: String?): SCBoard20Fragment
        {
            var fragment = SCBoard20Fragment()
            targetUserid?.let {
                val args = Bundle()
                args.putString(ARG_TARGET_USERID, targetUserid)
                fragment?.arguments = args
            }
            return fragment
        }
    }

}
