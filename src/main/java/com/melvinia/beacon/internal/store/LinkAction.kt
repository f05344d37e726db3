/*
 * Link actions: open an article link by URL, or an empty action carrying no data.
 */
package com.melvinia.beacon.internal.store

internal sealed class LinkAction : Action() {
    data class OpenArticleLink(val url: String) : LinkAction()
    object Empty : LinkAction()
}
