/*
 * Describes contact form settings: a nullable name and five required Boolean flags.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconContactForm(
    val name: String? = "",
    val showName: Boolean,
    val showSubject: Boolean,
    val allowAttachments: Boolean,
    val customFieldsEnabled: Boolean,
    val showGetInTouch: Boolean
)
