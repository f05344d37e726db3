/*
 * Local settings that can replace parts of the API beacon config; each null field leaves the API
 * value in place.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconConfigOverrides(
    val docsEnabled: Boolean? = null,
    val messagingEnabled: Boolean? = null,
    val chatEnabled: Boolean? = null,
    val contactForm: BeaconContactForm? = null,
    val color: String? = null
)
