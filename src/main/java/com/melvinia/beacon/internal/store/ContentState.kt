/*
 * Article screen states: loading, a loaded article, an external link, or an error.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticle

internal sealed class ContentState : ViewState() {
    class Loading : ContentState()

    data class Article(val articles: BeaconArticle) : ContentState()

    data class ExternalLink(
        val url: String
    ) : ContentState()

    /**
     * Nested here but extends ErrorState, not ContentState.
     */
    class Error(error: Throwable) : ErrorState(error)
}
