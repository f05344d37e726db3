/*
 * Adds to the base screen a BeaconDataView that switches between loading, error, content and empty
 * states. showError, showDataContent and showDataLoading each make the view visible before
 * switching its state. showContent does not call show and displays the empty message.
 */
package com.melvinia.beacon.internal.common

import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R
import timber.log.Timber

internal abstract class BaseDataActivity : BaseBeaconActivity() {

    val dataView by lazy { findViewById<BeaconDataView>(R.id.beacon_data_view)!! }

    fun <VH : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<VH>) {
        dataView.setAdapter(adapter)
    }

    fun showError(
        state: ViewState.ErrorState,
        retry: () -> Unit
    ) {
        show(dataView)
        dataView.showError(state, retry)

        // The error is shown either way. Only the log line depends on Beacon.logsEnabled().
        if (Beacon.logsEnabled()) {
            Timber.w(state.exception, "Beacon error: ${state.exception.message}")
        }
    }

    fun showDataContent() {
        show(dataView)
        dataView.showContent()
    }

    fun showDataLoading() {
        show(dataView)
        dataView.showLoading()
    }

    fun showContent() {
        dataView.showEmptyMessage()
    }
}
