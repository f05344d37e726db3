/*
 * Immutable snapshot of a user's name, email, signature and attributes.
 */
package com.melvinia.beacon

data class BeaconUser(
    val name: String,
    val email: String,
    val signature: String,
    val attributes: Map<String, String>
)
