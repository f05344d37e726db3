/*
 * Holds one article search result: its id, name, preview text and url.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconArticleSearch(
    val id: String,
    val name: String,
    val preview: String,
    val url: String
)
