/*
 * Lists article search results as plain text rows. The base list adapter handles the items and the
 * click callback, while this class supplies the row view and a few thin wrappers for loading and
 * results.
 */
package com.melvinia.beacon.internal.domain.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.adapter.BaseListAdapter
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.ui.R

/** The articles found, each with its title and a preview. */
internal class SearchResultsAdapter(itemClick: (BeaconArticleSearch) -> Unit) :
    BaseListAdapter<BeaconArticleSearch>(itemClick, false) {

    class ResultViewHolder(private val view: TextView) : BaseViewHolder<BeaconArticleSearch>(view) {
        override fun bind(item: BeaconArticleSearch, itemClick: (BeaconArticleSearch) -> Unit) {
            // Title on the first line and the preview on the second.
            view.text = "${item.name}\n${item.preview}"
            view.setOnClickListener { itemClick(item) }
        }
    }

    override val itemLayout: Int
        get() = R.layout.hs_beacon_view_suggestion_item

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<BeaconArticleSearch> =
        ResultViewHolder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) })

    fun addLoadingItem() = showLoading()

    fun removeLoadingItem() = showError()

    fun addResults(results: List<BeaconArticleSearch>) = setItems(results)
}
