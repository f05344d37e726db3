/*
 * Immutable data classes for the help desk API's answers and request bodies. List answers pair
 * their items with a BeaconPaging. Defaults fill in any field that the caller leaves out.
 */
package com.melvinia.beacon.internal.model

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue

/** Models of the help desk API (conversations, threads, agents, contact-form fields, customers). */

data class BeaconAgent(val id: Int, val name: String, val initials: String = "", val photo: String? = null)

data class BeaconAgentsApi(val items: List<BeaconAgent>)

data class BeaconAttachment(val id: String, val filename: String, val size: Long = 0, val url: String? = null)

data class BeaconPaging(val page: Int = 1, val pages: Int = 1) {
    /**
     * True while the current page is below the page count. For example, page 2 of 3 gives true,
     * page 3 of 3 gives false, and the default 1 of 1 gives false.
     */
    fun hasMore() = page < pages
}

data class BeaconPreviousMessageCreatedBy(val name: String? = null, val isSelf: Boolean = false)

data class BeaconConversationThreadPreview(
    val preview: String = "",
    val createdAt: String = "",
    val createdBy: BeaconPreviousMessageCreatedBy? = null
)

/**
 * Only firstThread has no default. lastThread may be null, and threadCount starts at 1.
 */
data class BeaconConversationPreview(
    val id: String,
    val subject: String? = null,
    val firstThread: BeaconConversationThreadPreview,
    val lastThread: BeaconConversationThreadPreview? = null,
    val threadCount: Int = 1,
    val agents: List<BeaconAgent> = emptyList()
)

/**
 * Without paging, the default is page 1 of 1, so hasMore() reports no further pages.
 */
data class BeaconConversationsApi(val items: List<BeaconConversationPreview>, val paging: BeaconPaging = BeaconPaging())

data class BeaconConversationsCountApi(val count: Int)

/**
 * Unlike the preview, threadCount defaults to 0 here.
 */
data class BeaconConversation(val id: String, val subject: String? = null, val threadCount: Int = 0)

data class BeaconConversationThread(
    val id: String,
    val body: String = "",
    val createdAt: String = "",
    val createdBy: BeaconPreviousMessageCreatedBy? = null,
    val attachments: List<BeaconAttachment> = emptyList()
)

data class BeaconConversationThreadsApi(val items: List<BeaconConversationThread>, val paging: BeaconPaging = BeaconPaging())

enum class BeaconCustomFieldType { singleline, multiline, number, dropdown, date }

data class BeaconCustomFieldOption(val id: Int, val label: String)

data class BeaconCustomField(
    val id: Int,
    val name: String,
    val type: BeaconCustomFieldType = BeaconCustomFieldType.singleline,
    val required: Boolean = false,
    val options: List<BeaconCustomFieldOption> = emptyList()
)

data class BeaconCustomFieldApi(val items: List<BeaconCustomField>)

enum class BeaconCustomerStatus { CREATED, NOT_CREATED }

data class BeaconCustomerStatusApi(val status: BeaconCustomerStatus)

data class BeaconCustomerBody(val email: String, val name: String, val signature: String, val attributes: Map<String, String>)

/**
 * The default timestamp is read in epoch milliseconds when each event is constructed, not when it
 * is sent.
 */
data class TimelineEvent(val type: String, val id: String, val title: String = "", val timestamp: Long = System.currentTimeMillis())

/**
 * Attachments travel as plain strings, not as BeaconAttachment objects.
 */
data class BeaconConversationBody(
    val name: String,
    val email: String,
    val subject: String,
    val text: String,
    val attachments: List<String>,
    val customFields: List<BeaconCustomFieldValue>,
    val timeline: List<TimelineEvent>
)

data class BeaconConversationReplyBody(val text: String, val attachments: List<String>)

/**
 * Builds a new placeholder value on each call, with id -1 and empty text.
 */
fun emptyCustomFieldValue() = BeaconCustomFieldValue(-1, "")
