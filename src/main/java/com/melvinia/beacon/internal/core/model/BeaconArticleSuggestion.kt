/*
 * Wraps an article as a typed suggestion, where the type string separates article suggestions from
 * link ones.
 */
package com.melvinia.beacon.internal.core.model

internal data class BeaconArticleSuggestion(val type: String, val suggestion: BeaconSuggestionArticle) {
    companion object {
        const val article = "article"
        const val link = "link"

        fun fromArticle(article: BeaconArticle) =
            BeaconArticleSuggestion(
                type = BeaconArticleSuggestion.article,
                suggestion = BeaconSuggestionArticle(
                    id = article.id,
                    name = article.name,
                    url = article.url,
                    text = article.text
                )
            )
    }

    /**
     * True only when type equals the link constant, so results built by fromArticle always return
     * false.
     */
    fun isLink(): Boolean {
        return type == link
    }
}
