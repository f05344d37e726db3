/*
 * Calls onLoadMore once when the user scrolls toward the top of a list and the first fully visible
 * item comes within a threshold of position zero. The threshold starts at 10 items and is scaled
 * by the span count for grid managers. The loading flag blocks repeated calls while a load runs.
 * The subclass must call finishedLoading when its data has arrived, or no later load is triggered.
 */
package com.belmevia.sdk.pub.fragments.board20

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener {

    private var loading: Boolean = false

    /**
     * The distance from the top, in items, at which loading starts. For example, a grid with 3
     * spans raises it from 10 to 30.
     */
    private var visibleThreshold = 10

    internal var mLayoutManager: RecyclerView.LayoutManager

    constructor(layoutManager: LinearLayoutManager) {
        this.mLayoutManager = layoutManager
    }

    constructor(layoutManager: GridLayoutManager) {
        this.mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    constructor(layoutManager: StaggeredGridLayoutManager) {
        this.mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    /**
     * Returns the largest entry. For example, [4, 9, 7] gives 9, and an empty array gives 0.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {

        if (dy >= 0) return // we are interested in pulling down, not in pulling up
        // A list with fewer items than the threshold never triggers a load.
        if (mLayoutManager.itemCount < visibleThreshold) return

        // Staggered grids report one position per span; the smallest is used. Otherwise a LinearLayoutManager or GridLayoutManager is expected.
        val firstCompletelyVisibleItem = when (val lm = mLayoutManager) {
            is StaggeredGridLayoutManager -> lm.findFirstCompletelyVisibleItemPositions(null)
                .filter { it != RecyclerView.NO_POSITION }.minOrNull() ?: RecyclerView.NO_POSITION
            else -> (lm as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        }

        // There is nothing to compare while no item is fully visible, for example during layout.
        if (firstCompletelyVisibleItem == RecyclerView.NO_POSITION) return

        // With a threshold of 10, scrolling up until item 10 or lower is fully visible gives one
        // onLoadMore call.
        if (firstCompletelyVisibleItem <= visibleThreshold) {
            if (!loading) {
                loading = true
                onLoadMore(view, firstCompletelyVisibleItem)
            }
        }
    }

    /**
     * Re-arms the listener. Without this call, onLoadMore never fires again.
     */
    fun finishedLoading() {
        loading = false
    }

    abstract fun onLoadMore(view: RecyclerView, pos: Int)
}
