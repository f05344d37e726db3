/*
 * Renders each conversation preview as one list row. The adapter inflates a single row layout and
 * wraps it in a ConversationViewHolder, whose bind fills the row from a BeaconConversationPreview.
 * bind runs a fixed series of helpers, and each one sets the text or visibility of some views.
 * Three of these helpers touch the same "received" label, so the one that runs last decides
 * whether it shows. Clicking a row passes the bound preview to the itemClick callback given to the
 * adapter.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.graphics.Typeface.BOLD
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.adapter.BaseListAdapter
import com.melvinia.beacon.internal.common.adapter.BaseListAdapter.BaseViewHolder
import com.melvinia.beacon.internal.common.widget.BeaconParticipantsView
import com.melvinia.beacon.internal.core.extensions.fromHtml
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.relativeTime
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.model.BeaconConversationThreadPreview
import com.melvinia.beacon.internal.model.BeaconPreviousMessageCreatedBy
import com.melvinia.beacon.ui.R

/**
 * itemClick and false are handed straight to BaseListAdapter; the row click itself is wired up in
 * the view holder's bind.
 */
internal class ConversationListAdapter(
    itemClick: (BeaconConversationPreview) -> Unit
) : BaseListAdapter<BeaconConversationPreview>(itemClick, false) {

    class ConversationViewHolder(view: View) : BaseViewHolder<BeaconConversationPreview>(view) {

        /**
         * lazy is needed because rootView is declared below this property. Property initializers
         * run in order, so a plain initializer would read rootView before it is assigned.
         */
        private val stringResolver by lazy {
            BeaconComponent.getInstance(rootView.context).labelProvider
        }

        private val rootView: View = view

        /**
         * Each !! makes construction fail at once if the inflated layout lacks that id, rather
         * than failing later during bind.
         */
        private val receivedView: TextView = rootView.findViewById(R.id.conversations_item_received)!!
        private val lastThreadView: TextView = rootView.findViewById(R.id.conversations_item_last_thread)!!
        private val firstThreadView: TextView = rootView.findViewById(R.id.conversations_item_first_thread)!!
        private val lastUpdatedView: TextView = rootView.findViewById(R.id.conversations_item_last_updated)!!
        private val lastUpdatedLabel: TextView = rootView.findViewById(R.id.conversations_item_last_updated_label)!!

        private val infoLayout: View = rootView.findViewById(R.id.conversations_info_layout)!!
        private val totalThreadsView: TextView = rootView.findViewById(R.id.conversations_item_total_threads)!!
        private val agentsView: BeaconParticipantsView = rootView.findViewById(R.id.conversations_item_agents)!!

        /**
         * A null or blank subject falls back to the first thread's preview, converted from HTML. A
         * subject that is only spaces counts as blank.
         */
        private fun bindSubject(message: BeaconConversationPreview) {
            val subject = message.subject
            firstThreadView.text = if (subject.isNullOrBlank()) {
                message.firstThread.preview.fromHtml()
            } else {
                subject
            }
        }

        /**
         * Only a last message from the other side shows its text. An unknown creator or the user's
         * own message leaves the view hidden, even though bindLastThreadInfo has just shown it.
         */
        private fun bindLastThread(thread: BeaconConversationThreadPreview) {
            if (thread.createdBy == null) {
                lastThreadView.hide()
                return
            }

            if (thread.createdBy.isSelf) {
                lastThreadView.hide()
            } else {
                lastThreadView.text = thread.preview.fromHtml()
                lastThreadView.show()
            }
        }

        /**
         * Cases: the user started the conversation and there is no last thread, so the label
         * shows. The user started it and a last thread exists, so bindReceivedLabel decides.
         * Anyone else started it, so the label is hidden.
         */
        private fun bindReceivedVisibility(createdBy: BeaconPreviousMessageCreatedBy, message: BeaconConversationPreview) {
            when {
                createdBy.isSelf && message.lastThread == null -> {
                    receivedView.show()
                }
                createdBy.isSelf -> {
                    bindReceivedLabel(message)
                }
                else -> {
                    receivedView.hide()
                }
            }
        }

        private fun bindHeader() {
            // The text is the received label, a space, then the waiting text. Only the received
            // part is bold: if that label is 8 characters long, the span covers characters 0 to 7.
            val updatedLabelString = SpannableStringBuilder("${stringResolver.receivedLabel()} ${stringResolver.waitingForAnswer()}").apply {
                setSpan(
                    StyleSpan(BOLD),
                    0,
                    stringResolver.receivedLabel().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            receivedView.text = updatedLabelString
            lastUpdatedLabel.text = stringResolver.lastUpdated()
        }

        private fun bindLastThreadInfo(message: BeaconConversationPreview) {
            when {
                message.lastThread != null -> {
                    val thread = message.lastThread
                    // This hide is provisional, because bindFirstThreadCreator runs later in bind
                    // and may show the label again.
                    receivedView.hide()
                    lastThreadView.show()
                    infoLayout.show()
                    bindLastThread(thread)
                    // The leading space separates the relative time from the "last updated" label
                    // shown beside it.
                    lastUpdatedView.text = " " + thread.createdAt.relativeTime(stringResolver.justNow())
                }
                else -> {
                    infoLayout.hide()
                    lastThreadView.hide()
                }
            }
        }

        /**
         * The thread count is shown only when there is a last thread, and it is written as a plain
         * number.
         */
        private fun bindThreadCount(message: BeaconConversationPreview) {
            when {
                message.lastThread != null -> {
                    totalThreadsView.show()
                    totalThreadsView.text = "${message.threadCount}"
                }
                else -> totalThreadsView.hide()
            }
        }

        private fun bindAgents(message: BeaconConversationPreview) {
            when {
                message.agents.isNotEmpty() -> {
                    agentsView.setAgents(message.agents)
                    agentsView.show()
                }
                else -> agentsView.hide()
            }
        }

        private fun bindFirstThreadCreator(message: BeaconConversationPreview) {
            when {
                message.firstThread.createdBy != null -> {
                    bindReceivedVisibility(message.firstThread.createdBy, message)
                }
                else -> receivedView.hide()
            }
        }

        /**
         * lastThread is non-null here because the only caller reaches this branch after its null
         * case has been handled. The label shows when the last creator is unknown or is the user,
         * and hides when it is anyone else.
         */
        private fun bindReceivedLabel(message: BeaconConversationPreview) {
            when {
                message.lastThread!!.createdBy == null -> receivedView.show()
                message.lastThread.createdBy?.isSelf != true -> receivedView.hide()
                else -> receivedView.show()
            }
        }

        /**
         * The order matters: bindFirstThreadCreator runs last, so its choice about the received
         * label overrides the hide in bindLastThreadInfo. The click listener is replaced on every
         * bind, so a recycled row reports its current preview.
         */
        override fun bind(message: BeaconConversationPreview, itemClick: (BeaconConversationPreview) -> Unit) {
            bindHeader()
            bindSubject(message)
            bindLastThreadInfo(message)
            bindThreadCount(message)
            bindAgents(message)
            bindFirstThreadCreator(message)
            rootView.setOnClickListener { itemClick(message) }
        }
    }

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder<BeaconConversationPreview> {
        // The row is inflated against the parent so it gets the parent's layout params, but it is
        // not attached; the list attaches it itself.
        val inflater = LayoutInflater.from(parent.context)
        return ConversationViewHolder(
            inflater.inflate(itemLayout, parent, false)
        )
    }

    /**
     * createViewHolder reads this layout for every row it inflates.
     */
    override val itemLayout: Int
        get() = R.layout.hs_beacon_view_conversations_item

}
