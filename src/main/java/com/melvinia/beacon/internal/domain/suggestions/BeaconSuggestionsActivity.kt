/*
 * Shows a screen of suggested help articles and links, with a search field and optional footer
 * actions, all driven by the shared view model's state. onCreate inflates the layout and
 * subscribes to viewState, and each emitted state reaches renderState, which picks between
 * loading, the loaded list, an error, an external link, or opening the send-message screen and
 * closing. onStart dispatches LinkAction.Empty to load suggestions. Results from screens opened
 * for a result either reload the list or show a confirmation snackbar. The view properties are
 * lazy lookups, so they can only be read after setContentView. The companion helpers let listeners
 * call the activity's private methods.
 */
package com.melvinia.beacon.internal.domain.suggestions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.ExternalLinkHandler
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.HomeState
import com.melvinia.beacon.internal.store.LinkAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

internal class BeaconSuggestionsActivity : BaseBeaconActivity() {

    /**
     * Built lazily, so primaryColor is read only when the first external link is launched.
     */
    private val externalLinkHandler by lazy {
        ExternalLinkHandler(this, primaryColor)
    }

    /**
     * The lazy lookup runs on first access; before setContentView findViewById returns null and
     * the !! assertion throws.
     */
    private val searchView: EditText by lazy {
        findViewById<EditText>(R.id.search_view)!!
    }

    val suggestionHeaderLabel: TextView by lazy {
        findViewById<TextView>(R.id.suggestion_header_label)!!
    }

    val getInTouch: TextView by lazy {
        findViewById<TextView>(R.id.suggestion_get_in_touch)!!
    }

    val previousMessages: TextView by lazy {
        findViewById<TextView>(R.id.suggestion_previous_messages)!!
    }

    val messageView: BeaconMessageView by lazy {
        findViewById<BeaconMessageView>(R.id.beacon_suggestions_message_view)!!
    }

    val loadingView: BeaconLoadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.beacon_suggestions_loading_view)!!
    }

    val content: ScrollView by lazy {
        findViewById<ScrollView>(R.id.beacon_suggestions_content_container)!!
    }

    /**
     * This uses the same id as suggestionHeaderLabel, so both properties resolve to one TextView:
     * setUpViews sets its text and showSuggestions toggles its visibility.
     */
    val suggestionsListheader: TextView by lazy {
        findViewById<TextView>(R.id.suggestion_header_label)!!
    }

    val suggestionsListContainer: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.beacon_suggestions_container)!!
    }

    val footerContainerView: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.suggestion_footer_container)!!
    }

    /**
     * The factory is built for the SUGGESTIONS screen, and ViewModelProviders scopes the instance
     * to this activity, so it outlives configuration changes.
     */
    private val viewModel: BeaconViewModel by lazy {
        val screen = BeaconViewModelFactory.Screen.SUGGESTIONS
        val factory = BeaconComponent.getInstance(this)
            .createScreen(screen)

        ViewModelProviders.of(this, factory)
            .get(BeaconViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_suggestions)
        setUpActionBar()
        initSearchView()

        // The observer receives a nullable value; null emissions are skipped.
        viewModel.viewState.observe(this, Observer { state ->
            state?.let { renderState(it) }
        })
    }

    private fun initSearchView() {
        // Returning true consumes the editor action, and returning false lets the field handle it
        // normally.
        searchView.setOnEditorActionListener { _, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Enter on a single-line field also comes with this action, once on key down
                    // and once on key up; only the key down submits.
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                        handleSearchSubmit(this)
                        searchViewOf(this).hideKeyboard()
                    }
                    true
                }
                // This covers Enter from a hardware keyboard or an IME with no action. Both key
                // down and key up of Enter are consumed, but only key down submits. Any other key
                // returns false.
                EditorInfo.IME_ACTION_UNSPECIFIED -> {
                    if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            handleSearchSubmit(this)
                            searchViewOf(this).hideKeyboard()
                        }
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }
                else -> false
            }
        }
    }

    /**
     * Only a zero-length term is rejected, so a term of just spaces such as "  " still opens the
     * search screen.
     */
    private fun submitSearch() {
        val searchTerm = searchView.text.toString()
        if (searchTerm.isNotEmpty()) {
            val intent = BeaconSearchActivity.createIntent(this, searchTerm)
            startActivity(intent)
        }
    }

    /**
     * Nothing is returned here; the refreshed suggestions arrive later through the viewState
     * observer.
     */
    private fun reloadSuggestions() {
        viewModel.dispatch(LinkAction.Empty)
    }

    /**
     * Each render path shows exactly one of the loading view, the message view and the content.
     */
    private fun showLoading() {
        loadingView.show()
        messageView.hide()
        content.hide()
    }

    /**
     * Reloading here refreshes the list on every start, including the first, because the observer
     * is already attached in onCreate.
     */
    override fun onStart() {
        super.onStart()
        reloadSuggestions()
    }

    /**
     * firstRequestCode with RESULT_OK reloads the list. secondRequestCode, which openSuggestion
     * uses for articles, with resultOtherCode shows the confirmation. Any other pair goes to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == firstRequestCode && resultCode == Activity.RESULT_OK -> {
                reloadSuggestions()
            }
            requestCode == secondRequestCode && resultCode == resultOtherCode -> {
                showSnackbar()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The let { true } runs the action and then reports the item as handled.
            R.id.menu_close -> finishWithResult().let { true }
            android.R.id.home -> super.onBackPressed().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openSendMessage() {
        BeaconSendMessageActivity.startForResult(this)
    }

    /**
     * Finishing right after the send screen starts keeps this screen off the back stack.
     */
    private fun sendMessageAndFinish() {
        openSendMessage()
        finish()
    }

    /**
     * The snackbar is anchored to searchView, which exists in every state once the layout is set.
     */
    private fun showSnackbar() {
        val message = stringResolver.messageConfirmation()
        Snackbar.make(searchView, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Links are sent through the view model, which replies with an ExternalLink state that
     * renderState opens. Articles open for a result under secondRequestCode, and
     * overridePendingTransition(0, 0) turns off the transition animation.
     */
    private fun openSuggestion(suggestion: BeaconArticleSuggestion) {
        if (suggestion.isLink()) {
            viewModel.dispatch(LinkAction.OpenArticleLink(suggestion.suggestion.url))
        } else {
            val intent = BeaconArticleActivity.createIntent(baseContext, suggestion.suggestion)
            startActivityForResult(intent, secondRequestCode)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Inflating with attachToRoot false uses the container's layout params without attaching; the
     * row is added explicitly at the end.
     */
    private fun addSuggestionView(beaconArticleSuggestion: BeaconArticleSuggestion, container: ViewGroup) {
        val view = LayoutInflater.from(container.context).inflate(
            R.layout.hs_beacon_view_suggestion_item,
            container,
            false
        )

        val label = view.findViewById<TextView>(R.id.suggestion_item_label)!!
        val icon = view.findViewById<AppCompatImageView>(R.id.suggestion_item_icon)!!

        val suggestion = beaconArticleSuggestion.suggestion
        // Link suggestions show their text with the link icon, and article suggestions show their
        // name with the document icon.
        val iconResId = if (beaconArticleSuggestion.isLink()) {
            label.text = suggestion.text
            R.drawable.hs_beacon_ic_suggestion_link
        } else {
            label.text = suggestion.name
            R.drawable.hs_beacon_ic_suggestion_doc
        }

        icon.setImageResource(iconResId)

        view.setOnClickListener { handleSuggestionClick(this, beaconArticleSuggestion) }

        container.addView(view)
    }

    /**
     * Calling setUpViews on every load reapplies the resolved strings before the content is shown.
     */
    private fun renderLoaded(state: HomeState.Suggestions) {
        setUpViews()
        showSuggestions(state.suggestions)
        updateFooter(state)

        content.show()
        messageView.hide()
        loadingView.hide()
    }

    /**
     * The error view's retry action dispatches the same reload that onStart uses.
     */
    private fun showError(state: ViewState.ErrorState) {
        messageView.showError(state) { reloadFrom(this) }
        content.hide()
        loadingView.hide()
    }

    /**
     * Old rows are cleared first because every onStart reload renders again; without that, each
     * restart would append a duplicate list. An empty list hides both the header and the
     * container.
     */
    private fun showSuggestions(suggestions: List<BeaconArticleSuggestion>) {
        if (suggestions.isNotEmpty()) {
            suggestionsListheader.show()
            suggestionsListContainer.removeAllViews()
            suggestions.forEach { addSuggestionView(it, suggestionsListContainer) }
            suggestionsListContainer.show()
        } else {
            suggestionsListheader.hide()
            suggestionsListContainer.hide()
        }
    }

    /**
     * When neither flag is set, the whole footer is hidden and the child views are left untouched.
     * Otherwise each child is shown or hidden on its own, and setting a click listener again
     * replaces the previous one.
     */
    private fun updateFooter(state: HomeState.Suggestions) {
        if (!state.previousMessages && !state.showGetInTouch) {
            footerContainerView.hide()
            return
        }

        footerContainerView.show()
        if (state.previousMessages) {
            previousMessages.show()
            previousMessages.setOnClickListener {
                // Conversations open under thirdRequestCode, which onActivityResult does not
                // match, so its result goes to the base class.
                startActivityForResult(Intent(baseContext, BeaconConversationsActivity::class.java), thirdRequestCode)
            }
        } else {
            previousMessages.hide()
        }
        if (state.showGetInTouch) {
            getInTouch.show()
            getInTouch.setOnClickListener { sendMessageFrom(this) }
        } else {
            getInTouch.hide()
        }
    }

    /**
     * The when is a statement, so any state not listed here is ignored without changing the
     * screen.
     */
    fun renderState(state: ViewState) {
        when (state) {
            is HomeState.Suggestions -> renderLoaded(state)
            is HomeState.ExternalLink -> externalLinkHandler.launchUrl(state.url)
            is HomeState.Idle -> sendMessageAndFinish()
            is ViewState.Ready -> showLoading()
            is ViewState.ErrorState -> showError(state)
        }
    }

    /**
     * All screen text comes from stringResolver, including the activity title and the search hint.
     */
    override fun setUpViews() {
        title = stringResolver.homeTitle()
        searchView.hint = stringResolver.searchLabel()
        suggestionHeaderLabel.text = stringResolver.suggestedForYou()
        getInTouch.text = stringResolver.getInTouch()
        previousMessages.text = stringResolver.previousMessages()
    }

    companion object {
        /**
         * Uses plain startActivity, so no result returns to the caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, BeaconSuggestionsActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Companion members can reach the activity's private methods, so the listeners route
         * through these helpers.
         */
        private fun handleSearchSubmit(activity: BeaconSuggestionsActivity) {
            activity.submitSearch()
        }

        private fun handleSuggestionClick(
            activity: BeaconSuggestionsActivity,
            suggestion: BeaconArticleSuggestion
        ) {
            activity.openSuggestion(suggestion)
        }

        private fun searchViewOf(activity: BeaconSuggestionsActivity) = activity.searchView

        private fun reloadFrom(activity: BeaconSuggestionsActivity) {
            activity.reloadSuggestions()
        }

        private fun sendMessageFrom(activity: BeaconSuggestionsActivity) {
            activity.openSendMessage()
        }
    }
}
