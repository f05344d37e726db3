package com.melvinia.beacon.internal.common

import android.content.Context
import com.melvinia.beacon.internal.core.model.Labels
import com.melvinia.beacon.ui.R
import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * Turns string resources into the user-facing texts of the help screens, either as plain or
 * formatted resource lookups or, for texts a remote configuration can customize, through
 * resolveString. labels is mutable and read on every call, so once BeaconComponents assigns the
 * configured Labels, all later lookups see it without rebuilding this object. errorMessageFor maps
 * any failure to one of four generic messages.
 */
class LabelStrings(private val context: Context) {

    /**
     * Replaced as a whole by applyConfig when the config is valid; otherwise it keeps this
     * default.
     */
    var labels = Labels()

    /**
     * A non-blank resource always wins, so a configured label shows only when the resource string
     * is blank. Example: resource "" and label "Bonjour" give "Bonjour"; resource "" and label "
     * " give fallback; resource "Send" and label "Submit" give "Send".
     */
    private fun resolveString(labelString: String?, stringRes: Int, fallback: String): String {
        // getString returns a non-null String, so the null half of isNullOrBlank never applies to
        // default; blank means empty or whitespace only.
        val default = context.getString(stringRes)

        return when {
            default.isNullOrBlank().not() -> default
            labelString.isNullOrBlank() -> fallback
            else -> labelString
        }
    }

    /**
     * Like the other plain lookups above the label section, this reads only the resource and
     * ignores labels, so configuration cannot change it.
     */
    fun homeTitle(): String {
        return context.getString(R.string.hs_beacon_home_title)
    }

    /**
     * getString(res, arg) formats the resource with the argument as String.format does, so the
     * resource needs a matching placeholder; for three attachments, 3 is passed.
     */
    fun attachmentsTitle(totalAttachments: Int): String {
        return context.getString(R.string.hs_beacon_message_attachments, totalAttachments)
    }

    fun invalidExtensionError(ext: String): String {
        // ext is inserted into the message unchanged, with no dot or case handling here.
        return context.getString(R.string.hs_beacon_message_error_invalid_attachment_extension, ext)
    }

    /**
     * SocketTimeoutException is itself an IOException, so it must be tested first or timeouts
     * would show the network message. Retrofit's HttpException is not an IOException, so it
     * reaches its own branch, and anything else gets the unknown message.
     */
    fun errorMessageFor(exception: Throwable): String {
        return context.getString(
            when (exception) {
                is SocketTimeoutException -> R.string.hs_beacon_error_timeout
                is IOException -> R.string.hs_beacon_error_network
                is HttpException -> R.string.hs_beacon_error_server
                else -> R.string.hs_beacon_error_unknown
            }

        )
    }

    fun loadingMoreError(): String =
        context.getString(R.string.hs_beacon_error_loading_more)

    /**
     * fieldName fills the resource's placeholder and names the missing custom field.
     */
    fun customFieldsRequired(fieldName: String): String =
        context.getString(R.string.hs_beacon_custom_fields_required, fieldName)

    /**
     * Returns the message text only; nothing here decides when a config counts as invalid.
     */
    fun configError(): String = context.getString(R.string.hs_beacon_error_config)

    fun downloadingAttachment(filename: String): String =
        context.getString(R.string.hs_beacon_attachment_downloading_please_wait, filename)

    fun articleNotFound(): String =
        context.getString(R.string.hs_beacon_error_article_not_found)

    fun uploadingAttachmentError(filename: String): String =
        context.getString(R.string.hs_beacon_message_error_uploading_attachment, filename)

    fun fieldRequiredError(): String = context.getString(R.string.hs_beacon_error_field_required)

    fun continueTo(): String =
        context.getString(R.string.hs_beacon_continue_to)

    fun confirmToViewConversations(): String =
        context.getString(R.string.hs_beacon_confirm_email_address_to_view_conversations)

    fun discardLabel(): String =
        context.getString(R.string.hs_beacon_discard)

    fun leaveBlank(): String = context.getString(R.string.hs_beacon_leave_blank)

    fun selectOption(): String = context.getString(R.string.hs_beacon_select_option)

    fun replySent(): String = context.getString(R.string.hs_beacon_reply_sent)

    fun activityNotFoundError(): String =
        context.getString(R.string.hs_beacon_error_open_activity_not_found)

    fun unknownOpenError(): String =
        context.getString(R.string.hs_beacon_error_open_unknown)

    fun attachmentEmailInvalid(): String =
        context.getString(R.string.hs_beacon_message_error_attachment_email_not_valid)

    fun tooManyFilesError(): String =
        context.getString(R.string.hs_beacon_message_error_too_many_files)

    fun deletingAttachmentError(): String =
        context.getString(R.string.hs_beacon_message_error_deleting_attachment)

    // Strings taken from local resources, falling back to the configured labels and then to a built-in default.

    fun youLabel(): String {
        // If hs_beacon_you is non-blank, labels.you is ignored; when both are blank the result is
        // "You".
        return resolveString(labels.you, R.string.hs_beacon_you, "You")
    }

    fun getInTouch(): String {
        return resolveString(labels.getInTouch, R.string.hs_beacon_get_in_touch, "Get in touch")
    }

    fun receivedLabel(): String {
        // The fallback keeps its trailing space, and a configured label is returned unchanged,
        // with no space added.
        return resolveString(labels.received, R.string.hs_beacon_received, "Received. ")
    }

    fun sendLabel(): String {
        return resolveString(labels.messageSubmitLabel, R.string.hs_beacon_send, "Send")
    }

    fun tryAgain(): String {
        return resolveString(labels.tryAgain, R.string.hs_beacon_try_again, "Try again")
    }

    fun continueWriting(): String {
        return resolveString(labels.continueEditing, R.string.hs_beacon_continue_writing, "Continue writing…")
    }

    fun emailNotValid(): String {
        return resolveString(labels.emailValidationLabel, R.string.hs_beacon_email_not_valid, "Please use a valid email address")
    }

    fun lastUpdated(): String {
        // As in receivedLabel, the fallback ends in a space that callers receive as is.
        return resolveString(labels.lastUpdated, R.string.hs_beacon_last_updated, "Last updated ")
    }

    fun docsSearchEmpty(): String {
        return resolveString(labels.docsSearchEmptyText, R.string.hs_beacon_docs_search_empty, "We couldn't find any articles that match your search.")
    }

    fun tryBroaderTermOr(): String {
        return resolveString(labels.tryBroaderTerm, R.string.hs_beacon_article_search_empty_try_broader_term, "Try searching a broader term, or")
    }

    fun nothingFound(): String {
        return resolveString(labels.nothingFound, R.string.hs_beacon_nothing_found, "Hmm…")
    }

    fun messageConfirmation(): String {
        // Reads the estimated-response resource; responseTimeHint has similar text but its own
        // label and resource.
        return resolveString(labels.messageConfirmationText, R.string.hs_beacon_estimated_usually_response, "You'll receive an email reply within a few hours.")
    }

    fun answersTitle(): String {
        return resolveString(labels.answer, R.string.hs_beacon_answers, "Answers")
    }

    fun previousMessages(): String {
        return resolveString(labels.previousMessages, R.string.hs_beacon_previous_messages, "Previous messages")
    }

    fun messageLabel(): String {
        // Its fallback matches howCanWeHelp's, but each reads a different resource and configured
        // label, so the two can differ once either is set.
        return resolveString(labels.messageLabel, R.string.hs_beacon_message, "How can we help?")
    }

    fun searchLabel(): String {
        return resolveString(labels.searchLabel, R.string.hs_beacon_search, "Search")
    }

    fun sendButtonText(): String {
        // Unlike sendLabel, this reads labels.sendMessage and hs_beacon_send_message rather than
        // messageSubmitLabel and hs_beacon_send.
        return resolveString(labels.sendMessage, R.string.hs_beacon_send_message, "Send message")
    }

    fun suggestedForYou(): String {
        return resolveString(labels.suggestedForYou, R.string.hs_beacon_suggested_for_you, "Suggested for you")
    }

    fun waitingForAnswer(): String {
        return resolveString(labels.waitingForAnAnswer, R.string.hs_beacon_waiting_answer, "Waiting for an answer")
    }

    fun howCanWeHelp(): String {
        return resolveString(labels.howCanWeHelp, R.string.hs_beacon_what_help_with, "How can we help?")
    }

    fun viewAndUpdateHint(): String {
        return resolveString(labels.viewAndUpdateMessage, R.string.hs_beacon_view_and_update, "You can view and update your message in")
    }

    fun weAreOnIt(): String {
        return resolveString(labels.weAreOnIt, R.string.hs_beacon_we_are_on_it, "We're on it!")
    }

    fun messageHint(): String {
        return resolveString(labels.addYourMessageHere, R.string.hs_beacon_add_your_message_here, "Add your message here...")
    }

    fun responseTimeHint(): String {
        return resolveString(labels.responseTime, R.string.hs_beacon_respond_within_hours, "We usually respond in a few hours")
    }

    fun nameLabel(): String {
        return resolveString(labels.nameLabel, R.string.hs_beacon_name, "Name")
    }

    fun subjectLabel(): String {
        return resolveString(labels.subjectLabel, R.string.hs_beacon_subject, "Subject")
    }

    fun addReply(): String {
        return resolveString(labels.addReply, R.string.hs_beacon_reply, "Add a reply")
    }

    fun articleLoadError(): String {
        return resolveString(labels.docsArticleErrorText, R.string.hs_beacon_error_article, "There was a problem retrieving this article. Please double-check your internet connection and try again.")
    }

    fun justNow(): String {
        return resolveString(labels.justNow, R.string.hs_beacon_just_now, "Just Now")
    }

    fun attachmentSizeError(): String {
        // The 10MB in the fallback is text only; no size is checked here.
        return resolveString(labels.attachmentSizeErrorText, R.string.hs_beacon_message_error_attachment_too_large, "Attachments may be no larger than 10MB")
    }

    fun emailAddressLabel(): String {
        return resolveString(labels.emailLabel, R.string.hs_beacon_email_address, "Email address")
    }

    fun relatedArticlesTitle(): String {
        return resolveString(labels.relatedArticles, R.string.hs_beacon_related_articles, "Related Articles")
    }

    fun attachmentUploadFailed(): String {
        return resolveString(labels.attachmentErrorText, R.string.hs_beacon_sorry_attachment_failed, "There was a problem uploading your attachment. Please try again in a moment.")
    }

    fun sendMessageTitle(): String {
        // Reads labels.sendAMessage, not labels.sendMessage, which sendButtonText uses.
        return resolveString(labels.sendAMessage, R.string.hs_beacon_send_a_message_title, "Send a message")
    }
}
