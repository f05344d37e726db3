/*
 * Binds the rows of section 0 of a SCChatHistoryDataSource to SCChatHistoryCell views and turns
 * the data source's delegate callbacks into RecyclerView notifications. Each callback is posted to
 * a main-looper Handler before it touches the adapter or the decorator, so the data source may
 * call it from any thread. Cell content and reactions to reloads are left to the
 * SCChatHistoryDecorator.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.datasource.board20.IndexPath
import com.belmevia.sdk.pub.datasource.board20.SCChatHistoryDataSource
import com.belmevia.sdk.pub.datasource.board20.SCChatHistoryDataSourceDelegate
import com.belmevia.sdk.pub.datasource.board20.SCDataSourceChangeType
import com.belmevia.sdk.pub.db.data.SCBoardEventData

import java.lang.ref.WeakReference

class SCChatHistoryRecyclerViewAdapter(private val dataSource: SCChatHistoryDataSource, private val decorator: SCChatHistoryDecorator) :
	RecyclerView.Adapter<SCChatHistoryCell>(), SCChatHistoryDataSourceDelegate {

	private val TAG = "sc_board20"

	/**
	 * Only logs full-change notifications; it stays registered from init until dispose is called.
	 */
	val adapterChangeListener: DataObserver = DataObserver()
	inner class DataObserver: RecyclerView.AdapterDataObserver() {
		override fun onChanged() {
			super.onChanged()
			Ln.d(TAG, "SCChatHistoryRecyclerViewAdapter.DataObserver.onChanged()")
		}
	}

    val handler = Handler(Looper.getMainLooper())

	init {
		Ln.d(TAG,"SCChatHistoryRecyclerViewAdapter:init()")
		// Held weakly, so the data source does not keep this adapter alive.
		dataSource.delegate = WeakReference(this)
		registerAdapterDataObserver(adapterChangeListener)
	}

	fun dispose() {
		unregisterAdapterDataObserver(adapterChangeListener)
	}

	override fun dataSourceDidReloadContent(dataSource: SCChatHistoryDataSource) {
		Ln.d(TAG, "SCChatHistoryRecyclerViewAdapter.dataSourceDidReloadContent()")
		// A full reload refreshes every row and then asks for a non-smooth scroll update, unlike
		// the smooth one after an incremental change.
		handler.post {
			notifyDataSetChanged()
			decorator.handleScrollPositionUpdate(this@SCChatHistoryRecyclerViewAdapter, false)
			decorator.didReloadData()
		}
	}

	override fun loaderManagerPerformReload(dataSource: SCChatHistoryDataSource) {
		// Forwarded to the decorator, which in the fragment restarts its loader.
		handler.post { decorator.loaderManagerPerformReload() }
	}

	override fun dataSourceDidChangeContent(dataSource: SCChatHistoryDataSource) {
		Ln.d(TAG, "SCChatHistoryRecyclerViewAdapter.dataSourceDidChangeContent()")
		handler.post {
			decorator.handleScrollPositionUpdate(this@SCChatHistoryRecyclerViewAdapter, true)
			decorator.didChangeContent()
		}
	}

    override fun dataSourceDidChangeObject(dataSource: SCChatHistoryDataSource, event: SCBoardEventData, changeType: SCDataSourceChangeType, indexPath: IndexPath?, newIndexPath: IndexPath?) {
        Ln.d(TAG, "SCChatHistoryRecyclerViewAdapter.dataSourceDidChangeObject: ${changeType} - ${indexPath?.row} / ${newIndexPath?.row}")
        handler.post {
            Ln.d(TAG, "SCChatHistoryRecyclerViewAdapter.dataSourceDidChangeObject(main)")
            // Delete and Update notify the old row and Insert the new one; any other change type,
            // or a missing index path, notifies nothing.
            when (changeType) {
                SCDataSourceChangeType.Delete -> {
                    indexPath?.let { notifyItemRemoved(it.row) }
                }
                SCDataSourceChangeType.Insert -> {
                    newIndexPath?.let { notifyItemInserted(it.row) }
                }
                SCDataSourceChangeType.Update -> {
                    indexPath?.let {
                        notifyItemChanged(it.row)
                    }
                }
                else -> {}
            }
        }
    }

	override fun getItemCount(): Int {
		// Only section 0 is counted, matching the IndexPath(position, 0) lookups.
		return dataSource.numberOfRowsInSection(0)
	}

	override fun onBindViewHolder(historyCell: SCChatHistoryCell, position: Int) {
		// The first bind only clears the flag; every later bind resets the recycled cell before it
		// gets new content.
		if(!historyCell.getFirstUse()) {
			historyCell.prepareForReuse()
		} else {
			historyCell.setFirstUse(false)
		}

		historyCell.setPosition(position)
		val chatHistoryItem = dataSource.chatHistoryItemAtIndexPath(IndexPath(position,0))

        // A row with no item stays in its reset state and gets no click listener from the
        // decorator.
        if (chatHistoryItem != null) {

			this.decorator.configureChatHistoryCell(historyCell, chatHistoryItem)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SCChatHistoryCell {
        val view = LayoutInflater.from(parent.context)
				.inflate(R.layout.fragment_scchathistoryitem, parent, false)
		val cell = SCChatHistoryCell(view, parent)
		cell.setAdapter(this)
		return cell
	}

	fun updateCell(cell: SCChatHistoryCell) {
		// Looks up the event's current row when the post runs, so the row it holds by then is
		// refreshed, and nothing happens if the event is no longer found.
		cell.getEvent()?.let { event ->
			cell.itemView?.post {
				dataSource.indexPathForEvent(event)?.let {
					notifyItemChanged(it.row)
				}
			}
		}
	}


}
