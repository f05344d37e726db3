/*
 * Shows help articles as a stack of cards, starting from the id in the launch intent and adding a
 * card for each related article the user opens. User actions go out as ArticleAction values to a
 * BeaconViewModel obtained for the ARTICLE screen, and its viewState is rendered back into the
 * loading view, the card stack, an external link launch or an error. The activity finishes once
 * the stack is emptied by dismissal, or when an error arrives before any card has loaded.
 */
package com.melvinia.beacon.internal.domain.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.ExternalLinkHandler
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.stack.CardStackView
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconSuggestionArticle
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.ArticleAction
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ContentState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

internal class BeaconArticleActivity : BaseBeaconActivity() {

    private val externalLinkHandler by lazy {
        ExternalLinkHandler(this, primaryColor)
    }

    /**
     * Lazy lookups with !!, so they must not be read before setContentView in onCreate.
     */
    private val articleStack: CardStackView by lazy {
        findViewById<CardStackView>(R.id.article_card_stack_view)!!
    }

    private val loading: BeaconLoadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.article_loading_view)!!
    }

    /**
     * Assigned in setupAdapter; the render paths that add articles or check emptiness rely on it
     * being set first.
     */
    private lateinit var articleAdapter: ArticleAdapter

    /**
     * ViewModelProviders keeps this instance for the activity across configuration changes, so the
     * same BeaconViewModel and its store outlive rotation.
     */
    private val viewModel: BeaconViewModel by lazy {
        BeaconComponent.getInstance(this)
            .createScreen(
                BeaconViewModelFactory.Screen.ARTICLE
            ).let { factory ->
                ViewModelProviders.of(this, factory)
                    .get(BeaconViewModel::class.java)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setupAdapter touches articleStack, whose lazy lookup would
        // otherwise fail.
        setContentView(R.layout.hs_beacon_activity_article)

        setupViewModelObservers()
        setupAdapter()

        // Only the first creation dispatches OpenArticle; after recreation the retained view model
        // is relied on instead, and a missing extra throws here through !!.
        if (savedInstanceState == null) {
            val articleId = intent.getStringExtra(articleIdExtra)
            loadArticle(articleId!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleUpFromSecondary()
                true
            }
            R.id.menu_close -> {
                finishWithResult()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupViewModelObservers() {
        viewModel.viewState.observe(this, Observer {
            it?.let { render(it) }
        })
    }

    override fun setUpViews() {
        // no-op
    }

    /**
     * Zero transition ids suppress the exit animation; this is used when the last card is
     * dismissed.
     */
    fun finishWithoutAnimation() {
        finish()
        overridePendingTransition(0, 0)
    }

    fun render(state: ViewState) {
        // Ready and Loading both only show the spinner; ExternalLink hands the URL to the link
        // handler without touching the cards.
        when (state) {
            is ViewState.Ready -> showLoading()
            is ContentState.Article -> showArticle(state.articles)
            is ContentState.ExternalLink -> externalLinkHandler.launchUrl(state.url)
            is ContentState.Error -> showErrorAndFinish()
            is ContentState.Loading -> showLoading()
        }
    }

    /**
     * Hides the spinner, then either closes or keeps the existing cards and shows a long snackbar
     * over the stack.
     */
    private fun showErrorAndFinish() {
        loading.hide()

        if (articleAdapter.isEmpty()) {
            // If no article has loaded yet, close
            finishWithResult()
        } else {
            Snackbar.make(articleStack, stringResolver.articleLoadError(), Snackbar.LENGTH_LONG)
                .show()
        }
    }

    private fun showErrorAndDelayFinish() {
        loading.hide()

        // Snackbar is placed on the window's content view
        val rootView: ViewGroup = window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
        Snackbar.make(
            rootView,
            stringResolver.articleNotFound(),
            Snackbar.LENGTH_LONG
        ).show()

        // Close the activity after the snackbar has shown
        Handler().postDelayed({ finishWithResult() }, 2000)
    }

    fun loadArticle(articleId: String) {
        viewModel.dispatch(ArticleAction.OpenArticle(articleId))
    }

    /**
     * Hides the spinner and reveals the stack before handing the article to the adapter; cards
     * already present are not cleared here.
     */
    private fun showArticle(article: BeaconArticle) {
        loading.hide()
        articleStack.show()

        articleAdapter.addArticle(article)
    }

    private fun requestLinkedArticle(articleUrl: String?) {
        // Opens the clicked link, passing the linked article ids of the current article
        val linkedArticleIds = articleAdapter.currentArticle().linkedArticleIds
        // A null URL is dispatched as an empty string rather than dropped.
        val action = ArticleAction.OpenArticleLink(articleUrl ?: "", linkedArticleIds)
        viewModel.dispatch(action)
    }

    private fun setupAdapter() {
        // Callbacks route back into this activity: related-article taps dispatch OpenArticle like
        // the launch path, and link taps go through requestLinkedArticle.
        articleAdapter = ArticleAdapter(
            context = this,
            onRemove = {
                articleAdapter.removeArticle(it)

                // Close once the last article has been dismissed
                if (articleAdapter.isEmpty()) {
                    finishWithoutAnimation()
                }
            },
            onArticleLinkClick = {
                requestLinkedArticle(it)
            },
            onRelatedArticleClick = {
                loadArticle(it)
            },
            stringResolver = stringResolver
        )

        articleStack.adapter = articleAdapter
    }

    private fun showLoading() {
        loading.show()
    }

    companion object {

        /**
         * Key shared by both createIntent overloads and onCreate; only the article id travels in
         * the intent.
         */
        private val articleIdExtra = "com.melvinia.beacon.ARTICLE_ID"

        /**
         * Search results and suggestions differ in type, but both supply only their id.
         */
        fun createIntent(context: Context, article: BeaconArticleSearch): Intent {
            val intent = Intent(context, BeaconArticleActivity::class.java)
            intent.putExtra(articleIdExtra, article.id)
            return intent
        }

        fun createIntent(context: Context, article: BeaconSuggestionArticle): Intent {
            val intent = Intent(context, BeaconArticleActivity::class.java)
            intent.putExtra(articleIdExtra, article.id)
            return intent
        }
    }
}
