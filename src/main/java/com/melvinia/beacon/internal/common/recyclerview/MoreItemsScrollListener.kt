/*
 * Pages through a linear list. On each downward scroll it checks whether the last visible row is
 * within three rows of the end; if so it raises the page and calls onLoadMore. The loading flag
 * then blocks further calls until finishLoading or stopLoading clears it. Nothing fires until
 * reset or enableLoading sets enabled, which starts false.
 */
package com.melvinia.beacon.internal.common.recyclerview

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page when the list is scrolled down near its end, once per page. */
abstract class MoreItemsScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    private var page = 1
    private var loading = false
    private var enabled = false

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        // With 20 items and row 17 the last visible, 17 + 3 >= 20 triggers a call. The first call
        // asks for page 2, since page starts at 1 and is raised before the callback.
        if (dy > 0 && enabled && !loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            loading = true
            page++
            onLoadMore(page, total, recyclerView)
        }
    }

    fun reset() {
        page = 1
        loading = false
        enabled = true
    }

    fun enableLoading() {
        enabled = true
    }

    fun disableLoadMore() {
        enabled = false
    }

    fun finishLoading() {
        loading = false
    }

    fun stopLoading() = finishLoading()

    private companion object {
        const val VISIBLE_THRESHOLD = 3
    }
}
