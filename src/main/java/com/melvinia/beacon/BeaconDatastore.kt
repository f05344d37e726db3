/*
 * Declares the shared store of Beacon state: identity fields, contact-form options, pre-filled
 * data and drafts, feature toggles with their override flags, config and its overrides, and the
 * derived user and login state. Getters marked with IOException can fail on read, so callers
 * reading the selected screen, forms, suggestions or display options must handle that.
 * BeaconRepository reads config, beaconConfigOverrides and contactFormOptions, and writes config
 * after a valid fetch.
 */
package com.melvinia.beacon

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconConfigOverrides
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.Display
import com.melvinia.beacon.internal.core.model.PreFilledForm
import java.io.IOException

internal interface BeaconDatastore {
    @get:Throws(IOException::class)
    var beaconSelectedScreen: BeaconScreenSelector

    var beaconId: String
    var signature: String
    var email: String
    var name: String
    var userAttributes: Map<String, String>
    var pushToken: String
    var appId: String
    var installId: String

    var contactFormOptions: BeaconContactForm
    @get:Throws(IOException::class)
    var preFilledForm: PreFilledForm
    @get:Throws(IOException::class)
    var contactFormDraft: PreFilledForm
    var logsEnabled: Boolean
    var messagingEnabled: Boolean
    var overrideMessagingEnabled: Boolean
    var chatEnabled: Boolean
    var docsEnabled: Boolean
    var overrideChatEnabled: Boolean
    @get:Throws(IOException::class)
    var suggestionArticles: List<String>
    var beaconConfigOverrides: BeaconConfigOverrides

    val isLoggedIn: Boolean

    var pushTokenRegistered: Boolean
    var shouldIdentifyCustomer: Boolean

    val beaconUser: BeaconUser

    var authType: BeaconAuthType
    @get:Throws(IOException::class)
    var displayOptions: Display
    var config: BeaconConfig

    fun clearContactFormDraft()
    @Throws(IOException::class)
    fun hasOverrideSuggestions(): Boolean
    fun setInitialValues()
    fun clear()
    fun logout()
}
