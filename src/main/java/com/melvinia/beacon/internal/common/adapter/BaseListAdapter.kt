/*
 * Shows a growing list of items, optionally followed by one loading row. View type 0 rows come
 * from the subclass's createViewHolder, and type 1 is a bare ProgressBar. setItems appends a page
 * and hides the loading row, showLoading and showError toggle that row, and clear empties the
 * list; each call refreshes the whole list.
 */
package com.melvinia.beacon.internal.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/** A list of items that can end in a loading row while the next page loads. */
internal abstract class BaseListAdapter<T>(
    private val itemClick: (T) -> Unit,
    private var loading: Boolean
) : RecyclerView.Adapter<BaseListAdapter.BaseViewHolder<T>>() {

    private val items = mutableListOf<T>()

    abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T, itemClick: (T) -> Unit)
    }

    private class LoadingViewHolder<T>(view: View) : BaseViewHolder<T>(view) {
        override fun bind(item: T, itemClick: (T) -> Unit) {}
    }

    abstract val itemLayout: Int

    abstract fun createViewHolder(parent: ViewGroup): BaseViewHolder<T>

    fun setItems(newItems: List<T>) {
        loading = false
        // Appends rather than replaces, so call clear before showing a fresh first page, or the
        // old items stay.
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun showLoading() {
        loading = true
        notifyDataSetChanged()
    }

    fun showError() {
        loading = false
        notifyDataSetChanged()
    }

    /**
     * With 10 items while loading there are 11 rows, and the loading row is the last one, at
     * position 10.
     */
    override fun getItemCount() = items.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        if (viewType == 0) createViewHolder(parent) else LoadingViewHolder(ProgressBar(parent.context))

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        // The loading row is never bound, and its holder ignores clicks.
        if (position < items.size) holder.bind(items[position], itemClick)
    }
}
