/*
 * Hosts a vertical list, a progress bar and a message view in one frame, and switches which one is
 * visible for the loading, content, error and empty states. The children come from a layout
 * inflated into this view in onFinishInflate, so the public methods work only after the view has
 * been inflated from XML. setAdapter attaches data and shows the list at once. Each of the other
 * show methods hides two children and reveals the third.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EdgeEffect
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

/**
 * BeaconDataView that switches between a list, a loading view and a message view.
 *
 * This is how this View deals with different UI States.
 *
 * Loading = Hide RecyclerView + Message View + Show Loading View
 * Error = Hide RecyclerView + Loading + Show Error in Message View
 * Content = Hide Loading + Message View + Show RecyclerView
 * Empty = Hide RecyclerView + Loading + Show Empty Message
 */
internal class BeaconDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are assigned only in onFinishInflate. If the view is created in code, that callback
     * never runs, and any access throws UninitializedPropertyAccessException.
     */
    lateinit var messageView: BeaconMessageView
    lateinit var recyclerView: RecyclerView
    lateinit var loadingView: ProgressBar

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The inner layout is added as a child of this frame, and the lookups below depend on it
        // having been inflated first.
        inflate(context, R.layout.hs_beacon_view_data_view, this)

        messageView = findViewById(R.id.beacon_data_message_view)!!
        recyclerView = findViewById(R.id.beacon_data_recycler_view)!!
        loadingView = findViewById(R.id.beacon_data_loading_view)!!

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(SpacingItemDecoration(context))
        // Every edge glow the list creates is tinted with the primary colour, which is read from
        // BeaconComponent each time an effect is made.
        recyclerView.edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                val colorResolver = BeaconComponent.getInstance(context).colors
                return EdgeEffect(view.context).apply {
                    color = colorResolver.primaryColor
                }
            }
        }
    }

    fun showContent() {
        loadingView.hide()
        messageView.hide()
        recyclerView.show()
    }

    fun <VH : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<VH>) {
        recyclerView.adapter = adapter
        // The list is shown as soon as an adapter is set, even when the adapter has no items. To
        // show the empty message, callers must call showEmptyMessage afterwards.
        showContent()
    }

    fun showError(errorState: ViewState.ErrorState, retryClick: (() -> Unit)?) {
        loadingView.hide()
        recyclerView.hide()
        messageView.showError(errorState, retryClick)
    }

    fun showLoading() {
        loadingView.show()
        messageView.hide()
        recyclerView.hide()
    }

    fun showEmptyMessage() {
        messageView.showEmpty()
        loadingView.hide()
        recyclerView.hide()
    }

    fun canScrollUp(): Boolean {
        // Direction -1 asks whether the list can still move toward its top, so this returns false
        // when the list already rests at its top.
        return ViewCompat.canScrollVertically(recyclerView, -1)
    }

    class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val spacingDp: Float = 8f
        /**
         * The 8dp value is converted to pixels for the screen density and truncated: 16 px at
         * density 2.0, or 21 px at density 2.625.
         */
        private val spacingPx: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            spacingDp,
            context.resources.displayMetrics
        ).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)

            // Views with no adapter position, such as ones being removed, keep whatever offsets
            // outRect already holds.
            if (position == RecyclerView.NO_POSITION) return

            // Each item gets half the spacing above and below, so two neighbours add up to one
            // full gap: with 16 px that is 8 + 8. Integer division drops the remainder, so an odd
            // 21 px gives 10 + 10.
            outRect.top = spacingPx / 2
            outRect.bottom = spacingPx / 2

            // The first and last items get the full spacing on their outer edge, so the list's
            // ends match the gaps between items. A single item gets the full value on both sides.
            if (position == 0) {
                outRect.top = spacingPx
            }
            parent.adapter?.let { adapter ->
                if (position == adapter.itemCount - 1) {
                    outRect.bottom = spacingPx
                }
            }
        }
    }
}
