/*
 * Shows board events in a RecyclerView backed by a SCChatHistoryDataSource, which is kept in a
 * ViewModel and loaded through a LoaderManager loader. onCreateView creates the data source on
 * first use, starts the loader, builds the adapter through overridable factory methods and
 * attaches swipe handlers. A left swipe deletes the row user's messages on a background thread and
 * then restarts the loader, while an optional right swipe goes to overridable hooks. The adapter
 * calls back into this fragment through SCChatHistoryDecorator to configure cells and react to
 * reloads.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.datasource.board20.IndexPath
import com.belmevia.sdk.pub.datasource.board20.SCChatHistoryDataSource
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler

import kotlin.math.absoluteValue

/**
 *  This is the fragment that contains a timeline of board messages.
 *  You can use as is or extend it as required
 */
open class SCChatHistoryFragment : Fragment(), SCChatHistoryDecorator {

	private val TAG = "sc_board20"
	/**
	 * Set in onAttach; until then the dataSource setter does nothing and the getter returns null.
	 */
	private var model: SCChatHistoryFragmentVM?  = null
	/**
	 * Stored in the ViewModel so the data source and its loader callbacks outlive recreation of
	 * the fragment's view.
	 */
	var dataSource: SCChatHistoryDataSource?
		get() = model?.dataSource
		set(value) {
			model?.apply { dataSource = value }
		}

	/**
	 * Loader id taken from the hash code of this fragment's class name and made non-negative,
	 * so it stays the same when the fragment is recreated.
	 */
	val loaderId: Int = javaClass.name.hashCode().absoluteValue
	/**
	 * Copied into the data source's groupByLines only when onCreateView creates it, so set it
	 * before then; deleteChatHistory also reads it.
	 */
	var useLineGrouping: Boolean = false
	/**
	 * Read only in onCreateView, as is touchItemRightText, so both must be set before the view is
	 * created.
	 */
	var useSwipeRight: Boolean = false
	var itemTouchHelperLeft: ItemTouchHelper? = null
	var itemTouchHelperRight: ItemTouchHelper? = null
	var touchItemRightText:String = ""

	override fun onAttach(context: Context) {
		super.onAttach(context)
		model = ViewModelProviders.of(this).get(SCChatHistoryFragmentVM::class.java)
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	open fun onCreateDataSource(): SCChatHistoryDataSource {
		return SCChatHistoryDataSource()
	}

	open fun onCreateAdapter(): SCChatHistoryRecyclerViewAdapter {
		// Relies on dataSource being non-null, which onCreateView ensures before calling this.
		return SCChatHistoryRecyclerViewAdapter(dataSource!!, this)
	}

	/**
	 * Returns false when the event has no user, true when there is no data source to list from,
	 * and otherwise true only if deleteMessages returns 0.
	 */
	open fun deleteChatHistory(evnt: SCBoardEventData): Boolean {
		if(evnt.userid == null) return false
		Ln.d(TAG, "onDeleteChatHistory for contact: ${evnt.userid}")

		// With grouping on, only the user's messages on the event's line are removed; otherwise
		// all of that user's messages are.
		val list = if(useLineGrouping) {
			dataSource?.listMessagesForUser(evnt.userid!!, evnt.line)
		} else {
			dataSource?.listMessagesForUser(evnt.userid!!, null)
		}
		if (list == null) return true

		for(e:SCBoardEventData in list) {
			Ln.d("fc_tmp", "SCChatHistoryFragment.onDeleteChatHistory() - %s / %s / %s / %s", e.id, e.userid, e.line, e.description )

		}


		val ids = mutableListOf<String>()
		for(e:SCBoardEventData in list) {
			val id: String = e.id ?: continue
			ids.add(id)
		}
		return BoardDeleteHandler.instance().deleteMessages(ids) == 0
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		Ln.d(TAG, "SCChatHistoryFragment:onCreateView() - inflate")
		val view = inflater.inflate(R.layout.fragment_scchathistoryitem_list, container, false)
		Ln.d(TAG, "SCChatHistoryFragment:onCreateView() - inflate done")

		// Only the first view creation for this ViewModel builds the data source and starts its
		// loader; later ones reuse both.
		if(this.dataSource == null) {
			this.dataSource = onCreateDataSource()
			this.dataSource?.groupByLines = useLineGrouping
			loaderInit()
		}

		// The layout root may itself be the RecyclerView; otherwise it is looked up by id.
		var recyclerView:RecyclerView? = view as? RecyclerView
		if (recyclerView == null)
			recyclerView = view.findViewById(R.id.sc_chathistory_list)

		recyclerView?.let { rv ->
			rv.layoutManager = WrapContentLinearLayoutManager(view.context)
			val adapter = onCreateAdapter()
			rv.adapter = adapter

			// The left swipe handler is attached whatever useSwipeRight says.
			val leftController = SCSwipeController(adapter, object: SCSwipeControllerActions {
				override fun onSwipeLeft(position: Int) {
					this@SCChatHistoryFragment.onDeleteChatHistory(position)
				}

			}, ItemTouchHelper.LEFT, "Remove")

			val itemTouchHelperLeft = ItemTouchHelper(leftController)
			itemTouchHelperLeft.attachToRecyclerView(rv)
			this.itemTouchHelperLeft = itemTouchHelperLeft


			if(useSwipeRight) {
				val rightController = SCSwipeController(adapter, object: SCSwipeControllerActions {
					override fun onSwipeRight(position: Int) {
						// Each right swipe callback reads the row from section 0, so the hooks may
						// receive a null event.
						onSwipeRight(position, dataSource?.chatHistoryItemAtIndexPath(IndexPath(position,0)))
					}
					override fun colorForSwipeRight(position: Int): Int? {
						return onColorForSwipeRight(position, dataSource?.chatHistoryItemAtIndexPath(IndexPath(position,0)))
					}
					override fun textForSwipeRight(position: Int): String? {
						return onTextForSwipeRight(position, dataSource?.chatHistoryItemAtIndexPath(IndexPath(position,0)))
					}

				}, ItemTouchHelper.RIGHT, touchItemRightText)
				rightController.textSize = 20f

				val itemTouchHelperRight = ItemTouchHelper(rightController)
				itemTouchHelperRight.attachToRecyclerView(rv)
				this.itemTouchHelperRight = itemTouchHelperRight
			}

		}
		return view
	}

	override fun didReloadData() {
		//override
	}

	open fun onColorForSwipeRight(pos :Int, evnt: SCBoardEventData?) :Int? {
		return null
	}
	open fun onTextForSwipeRight(pos :Int, evnt: SCBoardEventData?) :String? {
		return null
	}
	open fun onSwipeRight(pos: Int, evnt: SCBoardEventData?) {
		//override
	}

	open fun onChatHistoryClicked(v: View, event: SCBoardEventData) {
		//override
	}

	open fun onDeleteChatHistory(position: Int) {
		// Maps the adapter position to that row in section 0; when there is no item, nothing
		// happens.
		val event: SCBoardEventData? = dataSource?.chatHistoryItemAtIndexPath(IndexPath(position,0)) ?: return
		event?.let { nevent ->
			Thread(Runnable {
				deleteChatHistory(nevent)
				this.view?.post { loaderManagerPerformReload() }
			}).start()
		}
	}

	open fun search(text: String?) {
		dataSource?.setTextFilter(text)
	}

	override fun configureChatHistoryCell(cell: SCChatHistoryCell, evnt: SCBoardEventData) {
		cell.configureCellForEvent(evnt)
		cell.itemView.setOnClickListener { v -> this@SCChatHistoryFragment.onChatHistoryClicked(v, evnt) }
	}

	override fun handleScrollPositionUpdate(adapter: SCChatHistoryRecyclerViewAdapter, smooth: Boolean) {

	}

	override fun didChangeContent() {
		super<SCChatHistoryDecorator>.didChangeContent()
	}

	fun loaderInit() {
		Ln.d(TAG, "SCChatHistoryFragment:loaderInit()")
		this.dataSource?.also {
			// initLoader reuses an existing loader with this id, and the data source acts as the
			// loader callbacks.
			LoaderManager.getInstance(this).initLoader(loaderId, null, it)
		}
	}

	override fun loaderManagerPerformReload() {
		this.dataSource?.also {
			// Discards the loader with this id and starts a new load.
			LoaderManager.getInstance(this).restartLoader(loaderId, null, it)
		}
	}

	/**
	 * Catches IndexOutOfBoundsException thrown during layout and, instead of crashing, posts a
	 * loader restart so the list is rebuilt from a fresh load.
	 */
	inner class WrapContentLinearLayoutManager(context:Context) : LinearLayoutManager(context) {
		override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
			try {
				super.onLayoutChildren(recycler, state)
			} catch (e: IndexOutOfBoundsException) {
				Ln.e(TAG, "IndexOutOfBoundsException in RecyclerView happens")
				view?.post {
					Ln.d(TAG, "perform reload!")
					loaderManagerPerformReload()
				}
			}

		}
	}
}
