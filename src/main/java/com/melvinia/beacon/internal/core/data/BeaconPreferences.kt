/*
 * Stores the Beacon SDK's settings and user state in one private SharedPreferences file. Each
 * property reads and writes its key on every access, with no cache in this class. Simple values
 * are stored directly. Structured values (maps, lists, forms, config, display and screen selector)
 * are stored as JSON through the shared Moshi instance, and a default object is returned when
 * nothing is stored. Construction makes sure an install ID exists. Setting `config` also copies
 * its messaging, docs and display parts into their own keys, and `clear` and `logout` wipe state
 * and then generate a new install ID.
 */
package com.melvinia.beacon.internal.core.data

import android.content.Context
import android.content.SharedPreferences
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.BeaconUser
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconConfigOverrides
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.Display
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.core.model.defaultDisplay
import com.melvinia.beacon.internal.core.model.emptyBeaconConfigOverrides
import com.melvinia.beacon.internal.core.model.emptyPreFilledForm
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.core.model.invalidBeaconContactForm
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.UUID

/**
 * Every getter goes back to SharedPreferences. Because `apply()` updates the in-memory map at
 * once, a read right after a write in the same process sees the new value.
 */
internal class BeaconPreferences(context: Context) : BeaconDatastore {

    /**
     * These strings are the actual keys in the preferences file, so renaming one strands any value
     * already saved under the old key.
     */
    private val BEACON_ID = "com.melvinia.beacon.BEACON_ID"
    private val LOGS_ENABLED = "com.melvinia.beacon.LOGS_ENABLED"
    private val EMAIL = "com.melvinia.beacon.EMAIL"
    private val NAME = "com.melvinia.beacon.NAME"
    /**
     * This is the preferences file name rather than a key inside it.
     */
    private val PREFS_FILENAME = "com.melvinia.beacon.prefs"
    private val SIGNATURE = "com.melvinia.beacon.SIGNATURE"
    private val INSTALL_ID = "com.melvinia.beacon.INSTALL_ID"
    private val AUTH_TYPE = "com.melvinia.beacon.AUTH_TYPE"
    private val BEACON_DISPLAY_OPTIONS = "com.melvinia.beacon.BEACON_DISPLAY_OPTIONS"
    private val BEACON_DOCS_ENABLED = "com.melvinia.beacon.BEACON_DOCS_ENABLED"
    private val BEACON_MESSAGING_ENABLED = "com.melvinia.beacon.BEACON_MESSAGING_ENABLED"
    private val BEACON_CHAT_ENABLED = "com.melvinia.beacon.BEACON_CHAT_ENABLED"
    private val USER_ATTRIBUTES = "com.melvinia.beacon.USER_ATTRIBUTES"
    private val SHOULD_IDENTIFY_CUSTOMER = "com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER"
    private val APP_ID = "com.melvinia.beacon.APP_ID"
    private val PUSH_TOKEN = "com.melvinia.beacon.PUSH_TOKEN"
    private val PUSH_TOKEN_REGISTERED = "com.melvinia.beacon.PUSH_TOKEN_REGISTERED"
    private val PREFILL_FORM = "com.melvinia.beacon.PREFILL_FORM"
    private val CONTACT_FORM_OPTIONS = "com.melvinia.beacon.CONTACT_FORM_OPTIONS"
    private val CONFIG_OVERRIDES = "com.melvinia.beacon.CONFIG_OVERRIDES"
    private val CONFIG = "com.melvinia.beacon.CONFIG"
    private val BEACON_SCREEN_SELECTOR = "com.melvinia.beacon.BEACON_SCREEN_SELECTOR"
    private val ARTICLE_SUGGESTION_OVERRIDES =
        "com.melvinia.beacon.ARTICLE_SUGGESTION_OVERRIDES"
    private val SAVED_CONTACT_FORM_DRAFT = "com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT"

    private val prefs: SharedPreferences = context
        .getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Reuses the Moshi instance held by BeaconApiService, so the JSON written here uses the same
     * adapter set as that service.
     */
    private val moshi: Moshi = com.melvinia.beacon.internal.core.api.BeaconApiService.moshi

    /**
     * This must stay after the `prefs` initializer. Kotlin runs initializers and init blocks in
     * declaration order, and `setInitialValues` reads `installId` through `prefs`.
     */
    init {
        setInitialValues()
    }

    /**
     * With a non-null default, `getString` returns that default for a missing key, so the `!!`
     * holds for the plain string properties.
     */
    override var beaconId: String
        get() = prefs.getString(BEACON_ID, "")!!
        set(value) = prefs
            .edit()
            .putString(BEACON_ID, value)
            .apply()

    override var email: String
        get() = prefs.getString(EMAIL, "")!!
        set(email) = prefs
            .edit()
            .putString(EMAIL, email)
            .apply()

    override var name: String
        get() = prefs.getString(NAME, "")!!
        set(name) = prefs
            .edit()
            .putString(NAME, name)
            .apply()

    override var logsEnabled: Boolean
        get() = prefs.getBoolean(LOGS_ENABLED, false)
        set(enabled) = prefs
            .edit()
            .putBoolean(LOGS_ENABLED, enabled)
            .apply()

    override var docsEnabled: Boolean
        get() = prefs.getBoolean(BEACON_DOCS_ENABLED, false)
        set(enabled) = prefs
            .edit()
            .putBoolean(BEACON_DOCS_ENABLED, enabled)
            .apply()

    override var messagingEnabled: Boolean
        get() = prefs.getBoolean(BEACON_MESSAGING_ENABLED, false)
        set(enabled) = prefs
            .edit()
            .putBoolean(BEACON_MESSAGING_ENABLED, enabled)
            .apply()

    /**
     * Has no key of its own; it lives inside the JSON stored under CONFIG_OVERRIDES. A null field
     * means no override was set and reads as true. The setter reads the whole overrides object,
     * copies it with one field changed and writes it all back.
     */
    override var overrideMessagingEnabled: Boolean
        get() = beaconConfigOverrides.messagingEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(
                messagingEnabled = value
            )
        }

    override var chatEnabled: Boolean
        get() = prefs.getBoolean(BEACON_CHAT_ENABLED, false)
        set(enabled) = prefs
            .edit()
            .putBoolean(BEACON_CHAT_ENABLED, enabled)
            .apply()

    /**
     * Works the same way as `overrideMessagingEnabled`, using the `chatEnabled` field of the
     * stored overrides.
     */
    override var overrideChatEnabled: Boolean
        get() = beaconConfigOverrides.chatEnabled ?: true
        set(value) {
            beaconConfigOverrides = beaconConfigOverrides.copy(
                chatEnabled = value
            )
        }

    override var signature: String
        get() = prefs.getString(SIGNATURE, "")!!
        set(signature) = prefs
            .edit()
            .putString(SIGNATURE, signature)
            .apply()

    override var installId: String
        get() = prefs.getString(INSTALL_ID, "")!!
        set(installId) = prefs
            .edit()
            .putString(INSTALL_ID, installId)
            .apply()

    /**
     * Stored as the enum constant's name and read back with `valueOf`. Renaming a constant makes
     * previously stored values throw IllegalArgumentException on read.
     */
    override var authType: BeaconAuthType
        get() = BeaconAuthType.valueOf(
            prefs.getString(AUTH_TYPE, "basic") ?: "basic"
        )
        set(value) = prefs
            .edit()
            .putString(AUTH_TYPE, value.name)
            .apply()

    override var shouldIdentifyCustomer: Boolean
        get() = prefs.getBoolean(SHOULD_IDENTIFY_CUSTOMER, false)
        set(shouldIdentifyCustomer) = prefs
            .edit()
            .putBoolean(SHOULD_IDENTIFY_CUSTOMER, shouldIdentifyCustomer)
            .apply()

    /**
     * Stored as a JSON object; a missing or empty entry reads as an empty map. For example, the
     * map plan→pro is saved as {"plan":"pro"} and parsed back to the same map.
     */
    override var userAttributes: Map<String, String>
        get() {
            val rawMap = prefs.getString(USER_ATTRIBUTES, "")!!
            return if (rawMap.isEmpty()) {
                mutableMapOf<String, String>()
            } else {
                // The parameterized Map<String, String> type lets Moshi choose a map adapter with
                // String keys and values instead of working from the raw Map class.
                val type = Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    String::class.java
                )
                val jsonAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(type)

                // Malformed JSON makes `fromJson` throw, and a stored JSON null fails the `!!`.
                jsonAdapter.fromJson(rawMap)!!
            }
        }
        set(attributes) {
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            )
            val jsonMap = moshi.adapter<Map<String, String>>(type).toJson(attributes)
            prefs.edit()
                .putString(USER_ATTRIBUTES, jsonMap)
                .apply()
        }

    /**
     * Missing or empty storage yields `emptyPreFilledForm()`. Otherwise the stored JSON is decoded
     * as a PreFilledForm.
     */
    override var preFilledForm: PreFilledForm
        get() {
            val rawForm = prefs.getString(PREFILL_FORM, "")!!
            return if (rawForm.isEmpty()) {
                emptyPreFilledForm()
            } else {
                moshi.adapter(PreFilledForm::class.java).fromJson(rawForm)!!
            }
        }
        set(form) {
            val jsonForm = moshi.adapter(PreFilledForm::class.java).toJson(form)

            prefs.edit()
                .putString(PREFILL_FORM, jsonForm)
                .apply()
        }

    /**
     * Backs `overrideMessagingEnabled` and `overrideChatEnabled`. Writing this property replaces
     * every override at once.
     */
    override var beaconConfigOverrides: BeaconConfigOverrides
        get() {
            val rawOverrides = prefs.getString(CONFIG_OVERRIDES, "")!!
            return if (rawOverrides.isEmpty()) {
                emptyBeaconConfigOverrides()
            } else {
                moshi.adapter(BeaconConfigOverrides::class.java).fromJson(rawOverrides)!!
            }
        }
        set(config) {
            val jsonOverrides = moshi.adapter(BeaconConfigOverrides::class.java).toJson(config)

            prefs.edit()
                .putString(CONFIG_OVERRIDES, jsonOverrides)
                .apply()
        }

    /**
     * Falls back to `invalidBeaconContactForm()` until a form is stored. Besides direct writes,
     * `saveConfig` writes this whenever the config's messaging section carries a contact form.
     */
    override var contactFormOptions: BeaconContactForm
        get() {
            val rawForm = prefs.getString(CONTACT_FORM_OPTIONS, "")!!
            return if (rawForm.isEmpty()) {
                invalidBeaconContactForm()
            } else {
                moshi.adapter(BeaconContactForm::class.java).fromJson(rawForm)!!
            }
        }
        set(form) {
            val jsonContactForm = moshi.adapter(BeaconContactForm::class.java).toJson(form)

            prefs.edit()
                .putString(CONTACT_FORM_OPTIONS, jsonContactForm)
                .apply()
        }

    /**
     * Falls back to `defaultDisplay()`. `saveConfig` overwrites it only when the incoming config
     * has a non-null display.
     */
    override var displayOptions: Display
        get() {
            val rawOptions = prefs.getString(BEACON_DISPLAY_OPTIONS, "")!!
            return if (rawOptions.isEmpty()) {
                defaultDisplay()
            } else {
                moshi.adapter(Display::class.java).fromJson(rawOptions)!!
            }
        }
        set(displayOptions) {
            val jsonOptions = moshi.adapter(Display::class.java).toJson(displayOptions)

            prefs.edit()
                .putString(BEACON_DISPLAY_OPTIONS, jsonOptions)
                .apply()
        }

    override var appId: String
        get() = prefs.getString(APP_ID, "")!!
        set(appId) = prefs
            .edit()
            .putString(APP_ID, appId)
            .apply()

    override var pushToken: String
        get() = prefs.getString(PUSH_TOKEN, "")!!
        set(token) = prefs
            .edit()
            .putString(PUSH_TOKEN, token)
            .apply()

    override var pushTokenRegistered: Boolean
        get() = prefs.getBoolean(PUSH_TOKEN_REGISTERED, false)
        set(saved) = prefs
            .edit()
            .putBoolean(PUSH_TOKEN_REGISTERED, saved)
            .apply()

    /**
     * A missing or empty entry reads as an empty list, which makes `hasOverrideSuggestions` return
     * false.
     */
    override var suggestionArticles: List<String>
        get() {
            val rawOverrides = prefs.getString(ARTICLE_SUGGESTION_OVERRIDES, "")!!
            return if (rawOverrides.isEmpty()) {
                emptyList()
            } else {
                val type = Types.newParameterizedType(
                    List::class.java,
                    String::class.java
                )
                val jsonAdapter: JsonAdapter<List<String>> = moshi.adapter(type)

                jsonAdapter.fromJson(rawOverrides)!!
            }
        }
        set(articles) {
            // Encodes the list as a JSON array, such as ["a","b"], which the getter decodes as
            // List<String>.
            val jsonOverrides = moshi.adapter(List::class.java).toJson(articles)

            prefs.edit()
                .putString(ARTICLE_SUGGESTION_OVERRIDES, jsonOverrides)
                .apply()
        }

    /**
     * Falls back to `BeaconScreenSelector.default()` when nothing has been stored.
     */
    override var beaconSelectedScreen: BeaconScreenSelector
        get() {
            val rawScreenSelector = prefs.getString(BEACON_SCREEN_SELECTOR, "")!!
            return if (rawScreenSelector.isEmpty()) {
                BeaconScreenSelector.default()
            } else {
                moshi.adapter(BeaconScreenSelector::class.java).fromJson(rawScreenSelector)!!
            }
        }
        set(screenSelector) {
            val jsonScreenSelector =
                moshi.adapter(BeaconScreenSelector::class.java).toJson(screenSelector)

            prefs.edit()
                .putString(BEACON_SCREEN_SELECTOR, jsonScreenSelector)
                .apply()
        }

    /**
     * Uses the same type as `preFilledForm` but its own key, so the draft and the pre-filled form
     * are stored and cleared independently.
     */
    override var contactFormDraft: PreFilledForm
        get() {
            val rawForm = prefs.getString(SAVED_CONTACT_FORM_DRAFT, "")!!
            return if (rawForm.isEmpty()) {
                emptyPreFilledForm()
            } else {
                moshi.adapter(PreFilledForm::class.java).fromJson(rawForm)!!
            }
        }
        set(form) {
            val jsonForm = moshi.adapter(PreFilledForm::class.java).toJson(form)

            prefs.edit()
                .putString(SAVED_CONTACT_FORM_DRAFT, jsonForm)
                .apply()
        }

    /**
     * Only assigns an ID when the stored one is empty, so repeated calls keep an existing ID. A
     * new ID is a random UUID string.
     */
    override fun setInitialValues() {
        if (installId.isEmpty())
            installId = UUID.randomUUID().toString()
    }

    /**
     * Depends only on `email`. Name, signature and attributes do not affect it, and `logout`
     * blanking the email makes it false.
     */
    override val isLoggedIn: Boolean
        get() = email.isNotEmpty()

    /**
     * Returns `invalidBeacon()` until a config has been stored.
     */
    override var config: BeaconConfig
        get() {
            val rawConfig = prefs.getString(CONFIG, "")!!
            return if (rawConfig.isEmpty()) {
                invalidBeacon()
            } else {
                moshi.adapter(BeaconConfig::class.java).fromJson(rawConfig)!!
            }
        }
        set(config) {
            val jsonOptions = moshi.adapter(BeaconConfig::class.java).toJson(config)

            prefs.edit()
                .putString(CONFIG, jsonOptions)
                .apply()

            // The full config JSON is written first, and then its parts are copied into the
            // separate keys that other properties read.
            saveConfig(config)
        }

    /**
     * Nullable sections only overwrite when present. A config without messaging leaves `authType`,
     * `chatEnabled` and `contactFormOptions` as they were, and messaging with a null `authType`
     * keeps the previous auth type. `messagingEnabled` and `docsEnabled` are overwritten on every
     * call.
     */
    private fun saveConfig(config: BeaconConfig) {
        config.messaging?.let { messaging ->
            messaging.authType?.let { this.authType = it }
            this.chatEnabled = messaging.chatEnabled
            messaging.contactForm?.let { this.contactFormOptions = it }
        }

        this.messagingEnabled = config.messagingEnabled
        this.docsEnabled = config.docsEnabled

        config.display?.let { this.displayOptions = it }
    }

    /**
     * Built fresh on each access from four separately stored values, so it reflects any changes
     * made since the last read.
     */
    override val beaconUser: BeaconUser
        get() = BeaconUser(
            name = name,
            email = email,
            signature = signature,
            attributes = userAttributes
        )

    /**
     * `commit()` writes synchronously on the calling thread. Clearing removes every key, including
     * beaconId and config, after which `setInitialValues` stores a new install ID.
     */
    override fun clear() {
        prefs.edit().clear().commit()
        setInitialValues()
    }

    /**
     * Resets only user-specific data. beaconId, config, feature flags, overrides, display options,
     * suggestions and the selected screen all remain.
     */
    override fun logout() {
        email = ""
        signature = ""
        name = ""
        userAttributes = hashMapOf()
        pushToken = ""
        pushTokenRegistered = false
        preFilledForm = emptyPreFilledForm()
        // Blanking the ID first is what makes `setInitialValues` generate a new one; without it
        // the existing ID would be kept.
        installId = ""
        setInitialValues()
        contactFormDraft = emptyPreFilledForm()

        // Repeats the reset, so the ID left after logout is the one generated here, replacing the
        // one created a few lines above.
        installId = ""
        setInitialValues() // Force create a new Install ID once the user logs out
    }

    /**
     * True when at least one suggested article ID is stored.
     */
    override fun hasOverrideSuggestions(): Boolean = suggestionArticles.isNotEmpty()

    /**
     * Afterwards, reading either the draft or the pre-filled form returns the result of
     * `emptyPreFilledForm()`.
     */
    override fun clearContactFormDraft() {
        contactFormDraft = emptyPreFilledForm()
        preFilledForm = emptyPreFilledForm()
    }
}
