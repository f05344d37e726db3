/*
 * Home screen states: idle, a list of article suggestions plus two boolean flags, or an external
 * link URL.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion

internal sealed class HomeState : ViewState() {
    object Idle : HomeState()

    data class Suggestions(
        val suggestions: List<BeaconArticleSuggestion>,
        val showGetInTouch: Boolean,
        val previousMessages: Boolean
    ) : HomeState()

    data class ExternalLink(val url: String) : HomeState()
}
