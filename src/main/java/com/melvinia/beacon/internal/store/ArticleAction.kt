/*
 * Actions for opening help articles, either by article id or by following a link URL.
 */
package com.melvinia.beacon.internal.store

internal sealed class ArticleAction : Action() {
    data class OpenArticle(val articleId: String) : ArticleAction()
    data class OpenArticleLink(
        val url: String,
        val linkedArticleIds: MutableMap<String, String>?
    ) : ArticleAction()
}
