/*
 * Holds a beacon configuration as received from the API and merges locally supplied overrides into
 * it. withOverrides returns a copy built by applyLocalOverrides, which takes each non-null
 * override and otherwise keeps the API value. applyLocalContactFormOverrides does the same for the
 * contact form.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconConfig(
    val id: String,
    val name: String,
    val display: Display = defaultDisplay(),
    val docsEnabled: Boolean = false,
    val messagingEnabled: Boolean = false,
    val messaging: BeaconMessaging = invalidBeaconMessaging(),
    val labels: Labels = invalidLabels()
) {

    /**
     * Valid whenever the id differs from INVALID_BEACON_ID.
     */
    fun isValid(): Boolean = INVALID_BEACON_ID != id

    /**
     * Returns a new config and leaves this one unchanged; id, name, labels, showPoweredBy,
     * expectedResponseTime and authType always keep their API values. For example, docsEnabled
     * true from the API with an override of false gives false, and with a null override gives
     * true.
     */
    fun withOverrides(configOverrides: BeaconConfigOverrides): BeaconConfig =
        applyLocalOverrides(configOverrides, this)


    // Values set in the overrides take precedence over those from the API config
    private fun applyLocalOverrides(
        configOverrides: BeaconConfigOverrides,
        configFromApi: BeaconConfig
    ): BeaconConfig =
        configFromApi.copy(
            display = Display(
                color = configOverrides.color ?: configFromApi.display.color,
                showPoweredBy = configFromApi.display.showPoweredBy
            ),
            docsEnabled = configOverrides.docsEnabled
                ?: configFromApi.docsEnabled,
            messagingEnabled = configOverrides.messagingEnabled
                ?: configFromApi.messagingEnabled,
            messaging = BeaconMessaging(
                expectedResponseTime = configFromApi.messaging.expectedResponseTime,
                authType = configFromApi.messaging.authType,
                chatEnabled = configOverrides.chatEnabled
                    ?: configFromApi.messaging.chatEnabled,
                contactForm = applyLocalContactFormOverrides(
                    contactOverrides = configOverrides.contactForm,
                    contactFormFromApi = configFromApi.messaging.contactForm
                )
            )
        )

    /**
     * A null override yields the API flags. Otherwise all five flags come from the override,
     * because its Boolean fields cannot be null, and only name is kept from the API form.
     */
    private fun applyLocalContactFormOverrides(
        contactOverrides: BeaconContactForm?,
        contactFormFromApi: BeaconContactForm
    ): BeaconContactForm =
        contactFormFromApi.copy(
            showName = contactOverrides?.showName
                ?: contactFormFromApi.showName,
            showSubject = contactOverrides?.showSubject
                ?: contactFormFromApi.showSubject,
            allowAttachments = contactOverrides?.allowAttachments
                ?: contactFormFromApi.allowAttachments,
            customFieldsEnabled = contactOverrides?.customFieldsEnabled
                ?: contactFormFromApi.customFieldsEnabled,
            showGetInTouch = contactOverrides?.showGetInTouch
                ?: contactFormFromApi.showGetInTouch
        )
}
