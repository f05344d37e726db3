/*
 * Holds the data classes of API answers and local settings, with defaults on most fields so
 * missing JSON keys and unset options still give usable values. The factory functions at the end
 * build these default or empty values.
 */
package com.melvinia.beacon.internal.core.model

/** Models of the help desk and docs API answers (JSON through Moshi) and of local settings. */

const val INVALID_BEACON_ID = ""

/**
 * Defaults apply when the settings lack display values: a blue colour, and the powered-by line
 * hidden.
 */
data class Display(val color: String = "#1292ee", val showPoweredBy: Boolean = false)

enum class BeaconAuthType { basic, secure }

/**
 * Without an answer, chat is off, the auth type is basic and the contact form is the empty one.
 */
data class BeaconMessaging(
    val expectedResponseTime: String? = null,
    val authType: BeaconAuthType? = BeaconAuthType.basic,
    val chatEnabled: Boolean = false,
    val contactForm: BeaconContactForm = invalidBeaconContactForm()
)

/**
 * Each label is null when the answer lacks it, so readers must supply their own fallback text.
 */
data class Labels(
    val addReply: String? = null, val addYourMessageHere: String? = null, val answer: String? = null,
    val attachmentErrorText: String? = null, val attachmentSizeErrorText: String? = null,
    val continueEditing: String? = null, val docsArticleErrorText: String? = null,
    val docsSearchEmptyText: String? = null, val emailLabel: String? = null,
    val emailValidationLabel: String? = null, val getInTouch: String? = null, val howCanWeHelp: String? = null,
    val justNow: String? = null, val lastUpdated: String? = null, val messageConfirmationText: String? = null,
    val messageLabel: String? = null, val messageSubmitLabel: String? = null, val nameLabel: String? = null,
    val nothingFound: String? = null, val previousMessages: String? = null, val received: String? = null,
    val relatedArticles: String? = null, val responseTime: String? = null, val searchLabel: String? = null,
    val sendAMessage: String? = null, val sendMessage: String? = null, val subjectLabel: String? = null,
    val suggestedForYou: String? = null, val tryAgain: String? = null, val tryBroaderTerm: String? = null,
    val viewAndUpdateMessage: String? = null, val waitingForAnAnswer: String? = null,
    val weAreOnIt: String? = null, val you: String? = null
)

/**
 * Every field defaults to "", which the form writes into its text fields as they stand.
 */
data class PreFilledForm(
    val name: String = "",
    val subject: String = "",
    val message: String = "",
    val email: String = ""
)

/** The screen the widget opens on; ASK (the default) leaves the choice to the config. */
data class BeaconScreenSelector(val screen: String = ASK) {
    companion object {
        const val ASK = "ask"
        fun default() = BeaconScreenSelector()
    }
}

/**
 * Everything but the id and name is optional, so an article answer can arrive without text,
 * related articles or links.
 */
internal data class BeaconArticle(
    val id: String,
    val name: String,
    val url: String = "",
    val text: String = "",
    val updatedAt: String? = null,
    val related: List<BeaconSuggestionArticle> = emptyList(),
    val linkedArticleIds: MutableMap<String, String>? = null
)

data class BeaconSuggestionArticle(val id: String = "", val name: String = "", val url: String = "", val text: String = "")

/**
 * With page 3 of 3 this is the last page. A value of 0 for pages also counts as last, so paging
 * stops.
 */
internal data class BeaconArticleSearchApi(val items: List<BeaconArticleSearch>, val page: Int = 1, val pages: Int = 1) {
    fun isLastPage() = page >= pages
}

internal data class BeaconArticlesSuggestionsApi(val items: List<BeaconArticleSuggestion>)

data class BeaconCustomFieldValue(val customFieldId: Int, val value: String)

data class BeaconPushToken(val token: String, val tags: List<String>)

data class BeaconPushDevice(val deviceId: String)

data class BeaconNotification(val conversationId: String, val title: String, val body: String, val mailboxId: String) {
    companion object {
        /**
         * Any missing key becomes an empty string rather than failing.
         */
        fun from(extras: Map<String, String>) = BeaconNotification(
            extras["conversationId"] ?: "", extras["twi_title"] ?: "", extras["twi_body"] ?: "", extras["mailboxId"] ?: ""
        )
    }
}

/**
 * Each call returns a new default instance; as data classes, these instances compare equal to one
 * another.
 */
fun defaultDisplay() = Display()
fun emptyBeaconConfigOverrides() = BeaconConfigOverrides()
fun emptyPreFilledForm() = PreFilledForm()
fun invalidBeaconContactForm() = BeaconContactForm("", false, false, false, false, false)
fun invalidBeaconMessaging() = BeaconMessaging()
fun invalidLabels() = Labels()
/**
 * Builds the config with INVALID_BEACON_ID as its id, so callers can test against that constant.
 */
internal fun invalidBeacon() = BeaconConfig(INVALID_BEACON_ID, "")
