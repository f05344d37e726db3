/*
 * Holds the opened articles as a list whose last entry is the top card, and draws only that card
 * into the attached stack. Adding or removing an article redraws the top. Taps on links, related
 * articles and the close button go back through the constructor callbacks.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.melvinia.beacon.internal.common.LabelStrings
import com.melvinia.beacon.internal.common.widget.stack.CardStackView
import com.melvinia.beacon.internal.core.model.BeaconArticle

/** The stack of opened articles; each card shows the article, its related articles and a close button. */
internal class ArticleAdapter(
    private val context: Context,
    private val onRemove: (BeaconArticle) -> Unit,
    private val onArticleLinkClick: (String?) -> Unit,
    private val onRelatedArticleClick: (String) -> Unit,
    private val stringResolver: LabelStrings
) : CardStackView.Adapter {
    /**
     * The last entry is the one shown; the earlier ones are redrawn only when those above them are
     * removed.
     */
    private val articles = mutableListOf<BeaconArticle>()
    private var stack: CardStackView? = null

    /**
     * Draws whatever was added before the adapter was attached.
     */
    override fun attach(stack: CardStackView) {
        this.stack = stack
        showTop()
    }

    fun addArticle(article: BeaconArticle) {
        articles.add(article)
        showTop()
    }

    /**
     * Removes the first equal article by data class equality, then shows the one below it.
     */
    fun removeArticle(article: BeaconArticle) {
        articles.remove(article)
        showTop()
    }

    fun isEmpty() = articles.isEmpty()

    /**
     * Throws when the list is empty, so check isEmpty first.
     */
    fun currentArticle() = articles.last()

    private fun showTop() {
        // Before attach the list still changes but nothing is drawn.
        val stack = stack ?: return
        stack.removeAllViews()
        // With no articles left, the stack stays empty.
        val article = articles.lastOrNull() ?: return
        val card = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        card.addView(TextView(context).apply { text = article.name; textSize = 20f })
        card.addView(WebView(context).apply {
            webViewClient = object : WebViewClient() {
                // Every navigation goes to the callback, and the WebView loads nothing itself.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    onArticleLinkClick(url)
                    return true
                }
            }
            // The article URL is the base, so relative links and images resolve against it.
            loadDataWithBaseURL(article.url, article.text, "text/html", "utf-8", null)
        })
        if (article.related.isNotEmpty()) {
            card.addView(TextView(context).apply { text = stringResolver.relatedArticlesTitle() })
            article.related.forEach { related ->
                card.addView(TextView(context).apply {
                    text = related.name
                    setOnClickListener { onRelatedArticleClick(related.id) }
                })
            }
        }
        card.addView(Button(context).apply {
            text = stringResolver.discardLabel()
            setOnClickListener { onRemove(article) }
        })
        // -1 is MATCH_PARENT, so the scrolling card fills the stack.
        stack.addView(ScrollView(context).apply { addView(card) }, ViewGroup.LayoutParams(-1, -1))
    }
}
