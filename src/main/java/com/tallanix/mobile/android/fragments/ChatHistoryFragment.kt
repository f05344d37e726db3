package com.tallanix.mobile.android.fragments

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCNewMessageCache
import com.belmevia.sdk.pub.core.StartType
import com.belmevia.sdk.pub.datasource.board20.IndexPath
import com.belmevia.sdk.pub.datasource.board20.SCChatHistoryDataSource
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.fragments.board20.SCChatHistoryCell
import com.belmevia.sdk.pub.fragments.board20.SCChatHistoryFragment
import com.software.shell.fab.ActionButton
import com.tallanix.mobile.android.R
import com.tallanix.mobile.android.activities.Chat20Activity
import com.tallanix.mobile.android.data.numbermanagment.NumberManager
import com.tallanix.mobile.android.db.NumberData
import com.tallanix.mobile.android.events.RequestChatHistoryUpdateEvent
import com.tallanix.mobile.android.thirdparty.AppIconBadger
import com.tallanix.mobile.android.util.ContactsUtil
import com.tallanix.mobile.android.util.ToastExtra

class ChatHistoryFragment : SCChatHistoryFragment() {
    init {
        useLineGrouping = true
        useSwipeRight = true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateDataSource(): SCChatHistoryDataSource {
        return ChatHistoryDataSource()
    }

    var swipeRefreshLayout: SwipeRefreshLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        swipeRefreshLayout = v?.findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
            )
        }
        swipeRefreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { onSwipeRefresh() })
        if (v != null) {
            val fab: ActionButton? = v.findViewById<View>(R.id.sw_chathistory_fab) as ActionButton?
            if (fab != null) {
                fab.setOnClickListener(View.OnClickListener { onNewMessageClicked() })
            }
        }
        return v
    }

    fun onNewMessageClicked() {
        C2CallSdk.startControl().openNewMessage(
            activity,
            null,
            R.layout.sc_new_message,
            null,
            StartType.Activity
        )
    }

    fun onSwipeRefresh() {
        loaderManagerPerformReload()
    }

    override fun onDestroy() {
        SCCoreFacade.instance().unsubscribe(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDeleteChatHistory(position: Int) {
        var evnt: SCBoardEventData? = null
        if (dataSource != null) {
            evnt = dataSource!!.chatHistoryItemAtIndexPath(IndexPath(position, 0))
        }
        if (activity == null) {
            return
        }
        if (evnt != null) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Delete Chat History")
            builder.setCancelable(true)
            builder.setMessage("Do you really want to delete the selected chat history?")
            builder.setPositiveButton("yes") { dialog, which ->
                // Delete in the background, then report the result and reload on the UI thread
                Thread({
                    val bDelete: Boolean = deleteChatHistory(evnt)
                    if (view != null) {
                        view?.post(Runnable {
                            if (bDelete) ToastExtra.showToast(
                                activity,
                                "Delete success",
                                Toast.LENGTH_SHORT,
                                Gravity.CENTER
                            ) else ToastExtra.showToast(
                                activity,
                                "Delete failed",
                                Toast.LENGTH_SHORT,
                                Gravity.CENTER
                            )
                            loaderManagerPerformReload()
                        })
                    }
                }).start()
            }
            builder.setNegativeButton("No") { dialog, which ->
                dialog.dismiss()
            }

// Create the AlertDialog object and display it
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        }
    }

    fun stopRefreshing() {
        var bDidRefresh: Boolean = false
        if (view != null) {
            val layout =
                view?.findViewById<View?>(R.id.swipe_container) as SwipeRefreshLayout?
            if (layout != null) {
                bDidRefresh = layout.isRefreshing()
            }
        }
        if (bDidRefresh) {
            if (view != null) {
                val v: SwipeRefreshLayout? = view?.findViewById<View?>(R.id.swipe_container) as SwipeRefreshLayout?
                if (v != null) {
                    v.setRefreshing(false)
                }
            }
        }
        if (view != null) {
            val v: ProgressBar? = view?.findViewById<View?>(R.id.chathistory_progressBar) as ProgressBar?
            if (v != null) {
                v.setVisibility(View.GONE)
            }
        }
    }

    override fun onChatHistoryClicked(v: View, evnt: SCBoardEventData) {
        Ln.d(
            "tallanix",
            "ChatHistoryItemController.onMainViewClick() - userid: %s",
            evnt.userid
        )
        if (evnt.userid == null) {
            Ln.d(
                "tallanix",
                "* * * Warning: ChatHistoryItemController.onMainViewClick() - userid is null!"
            )
            return
        }
        SCNewMessageCache.instance().clear(evnt.userid, evnt.line)
        val ab: AppIconBadger = AppIconBadger.instance()
        ab.showBadge(activity)
        SCCoreFacade.instance().postEvent(RequestChatHistoryUpdateEvent(), false)
        val bAnonymous: Boolean = evnt.manager.isAnonymousCaller()
        openChat(evnt, bAnonymous)
    }

    private fun openChat(evnt: SCBoardEventData, bAnonymous: Boolean) {
        val data: NumberData? = this.getNumberData(evnt)
        if (data != null) {
            val i: Intent = Intent(activity, Chat20Activity::class.java)
            i.putExtra("com.belmevia.sdk.layout", R.layout.sc_board20_activity)
            i.putExtra("com.belmevia.sdk.userid", evnt.userid)
            i.putExtra("com.tallanix.mobile.android.board.Board.LINEID", data.id.toInt())
            i.putExtra("com.tallanix.mobile.android.board.Board.ANONYMOUS", bAnonymous)
            activity?.startActivity(i)
        }
    }

    protected fun getNumberData(evnt: SCBoardEventData): NumberData? {
        return NumberManager.instance().getCachedOrDefault(evnt.line)
    }

    override fun configureChatHistoryCell(cell: SCChatHistoryCell, evnt: SCBoardEventData) {
        super.configureChatHistoryCell(cell, evnt)
        val v: TextView = cell.getV().findViewById<View>(R.id.sc_chathistory_header) as TextView
        v.setText(
            ContactsUtil.phoneNumberLookupName(
                evnt.userid,
                true
            )
        )
        val msganews: MutableSet<String> = SCNewMessageCache.instance().getNewMessages(
            evnt.userid, evnt
                .line
        )
        Ln.d(
            "tallanix",
            "ChatHistoryItemDecorator.onDecorateUnreadMessages() - unread messages (userid: %s, line: %s): %d",
            evnt.userid,
            evnt.line,
            msganews.size
        )

        if (!msganews.isEmpty()) {
            cell.getV().findViewById<TextView>(R.id.sc_chathistory_unread)!!.visibility = View.VISIBLE
        } else {
            cell.getV().findViewById<TextView>(R.id.sc_chathistory_unread)!!.visibility = View.GONE
        }

        cell.getV().findViewById<TextView>(R.id.sc_chathistory_unread)!!.setText(msganews.size.toString())
        val data: NumberData? = getNumberData(evnt)
        val color: Int? = data?.color ?: Color.RED

        cell.getV().findViewById<Button>(R.id.sw_boarditem_line_indicator)!!.setBackgroundColor(color!!)
        Ln.d(
            "tallanix",
            "ChatHistoryItemDecorator.onDecorateLineIndicator() - data: %s, color: %d",
            data,
            color
        )
    }

    fun refreshEmptyPlaceholder() {
        val count: Int = if ((dataSource == null)) 0 else dataSource!!.numberOfRowsInSection(0)
        if (count > 0) {
            view?.findViewById<ImageView>(R.id.sw_empty_list_placeholder)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.sw_empty_list_coachmark)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView>(R.id.sw_empty_list_placeholder)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.sw_empty_list_coachmark)?.visibility = View.VISIBLE
        }
    }

    override fun didReloadData() {
        super.didReloadData()
        if (view != null) {
            view?.post {
                refreshEmptyPlaceholder()
                if (view != null) {
                    val v: ProgressBar? = view?.findViewById<View?>(R.id.chathistory_progressBar) as ProgressBar?
                    if (v != null) {
                        v.setVisibility(View.GONE)
                    }
                }
                var bDidRefresh: Boolean = false
                if (view != null) {
                    val layout =
                        view?.findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout?
                    if (layout != null) {
                        bDidRefresh = layout.isRefreshing()
                    }
                }
                if (bDidRefresh) {
                    if (view != null) {
                        val v: SwipeRefreshLayout? = view?.findViewById<View?>(R.id.swipe_container) as SwipeRefreshLayout?
                        if (v != null) {
                            v.setRefreshing(false)
                        }
                    }
                }
            }
        }
    }

    override fun onColorForSwipeRight(pos: Int, evnt: SCBoardEventData?): Int? {
        if (evnt != null) {
            val data = getNumberData(evnt)
            if (data != null) {
                return data.color
            }
        }
        return null
    }

    override fun onTextForSwipeRight(pos: Int, evnt: SCBoardEventData?): String? {
        if (evnt != null) {
            val data: NumberData? = getNumberData(evnt)
            if (data != null) {
                return data.name
            }
        }
        return null
    }

    public override fun onPause() {
        super.onPause()
    }
}
