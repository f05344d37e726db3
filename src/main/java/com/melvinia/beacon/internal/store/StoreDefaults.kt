/*
 * Builds the starting form state from empty lists and an empty map, an invalid contact form, an
 * empty pre-filled form, a false flag and all-false validation flags.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.emptyPreFilledForm
import com.melvinia.beacon.internal.core.model.invalidBeaconContactForm

internal fun initialState() =
    BeaconState.FormState(
        emptyList(),
        emptyList(),
        invalidBeaconContactForm(),
        emptyMap(),
        defaultViewFlags(),
        false,
        emptyPreFilledForm()
    )

internal fun defaultViewFlags() =
    FormValidation(false, false, false, false, emptyList())
