/*
 * Lists the view states of article search: five fixed states, plus two that carry an article id or
 * a search term.
 */
package com.melvinia.beacon.internal.store

internal sealed class ArticleSearchState : ViewState() {
    object Idle : ArticleSearchState()
    object Loaded : ArticleSearchState()
    object EmptyResults : ArticleSearchState()
    object Closed : ArticleSearchState()
    object Failed : ArticleSearchState()
    data class Article(val articleId: String) : ArticleSearchState()
    data class Search(val searchTerm: String) : ArticleSearchState()
}
