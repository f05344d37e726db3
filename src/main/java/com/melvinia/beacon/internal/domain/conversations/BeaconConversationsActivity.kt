/*
 * Shows a paged, pull-to-refresh list of conversation previews whose content is driven by a view
 * model's state stream. onCreate inflates the layout, wires the views and scroll listener, starts
 * observing the view model and dispatches the first load. Each emitted state goes through render,
 * which routes it to a handler that updates the adapter, the paging scroll listener, the email
 * prompt, the refresh spinner or the floating button. Scrolling near the end dispatches page
 * loads, while a swipe-to-refresh, a retry or an OK result from a conversation screen clears the
 * list and reloads from the start.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.BaseDataActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.recyclerview.MoreItemsScrollListener
import com.melvinia.beacon.internal.common.widget.BeaconEmailPromptView
import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.internal.common.widget.refreshlayout.SwipeViewDelegate
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.extensions.tint
import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationAction
import com.melvinia.beacon.internal.store.ConversationViewState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

internal class BeaconConversationsActivity : BaseDataActivity() {
    /**
     * Lazy lookups that throw through `!!` if the id is missing, so they must only be read after
     * setContentView has run in onCreate.
     */
    private val emailPrompt by lazy { findViewById<BeaconEmailPromptView>(R.id.beacon_email_prompt)!! }
    private val refreshLayout by lazy { findViewById<DelegatedSwipeRefreshLayout>(R.id.conversation_refresh_layout)!! }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.beacon_data_recycler_view)!! }
    private val messageFab by lazy { findViewById<FloatingActionButton>(R.id.get_in_touch)!! }

    /**
     * The adapter's item click opens the tapped preview's conversation screen.
     */
    private val conversationsAdapter by lazy {
        ConversationListAdapter { preview ->
            openConversation(preview)
        }
    }
    /**
     * ViewModelProviders scopes the instance to this activity, so the same view model is returned
     * across configuration changes; it is first created in bindViewModel.
     */
    private val viewModel by lazy {
        val factory = BeaconComponent.getInstance(this)
            .createScreen(BeaconViewModelFactory.Screen.CONVERSATIONS)
        ViewModelProviders.of(this, factory)
            .get(BeaconViewModel::class.java)
    }

    /**
     * Assigned only in setupViews, so refreshConversations, the render handlers and onDestroy all
     * rely on setupViews having run first, which onCreate's order ensures.
     */
    private lateinit var moreItemsScrollListener: MoreItemsScrollListener

    /**
     * Branches are tried top to bottom, and because this `when` is a statement with no else, any
     * state matching none of them is silently ignored.
     */
    fun render(state: ViewState) {
        when (state) {
            is ConversationViewState.LoadedState -> showConversations(state)
            is ConversationViewState.PageLoadedState -> appendConversations(state)
            is ConversationViewState.LoggedOutState -> showEmailPrompt()
            is ConversationViewState.EmptyEmailState -> showErrorState()
            is ConversationViewState.InvalidEmailState -> showOfflineState()
            is ViewState.Ready -> hideRefreshing()
            is ViewState.Empty -> showLoadingMore()
            is ViewState.FatalErrorState -> showLoadMoreError()
            is ViewState.ErrorState -> showError(state)
        }
    }

    /**
     * An empty list calls the activity's showContent and leaves the adapter as it is. A non-empty
     * list gets padded, handed to the adapter and animated, and paging is switched off when the
     * state says there is no next page.
     */
    private fun showConversations(state: ConversationViewState.LoadedState) {
        setUpViews()
        refreshLayout.isRefreshing = false
        emailPrompt.hide()
        val contentRecyclerView = dataView.recyclerView
        contentRecyclerView.show()

        if (state.conversations.isEmpty()) {
            showContent()
        } else {
            if (!state.hasNextPage) {
                moreItemsScrollListener.disableLoadMore()
            }

            val padding = contentRecyclerView.resources
                .getDimensionPixelSize(R.dimen.hs_beacon_material_spacing_big)
            contentRecyclerView.setPadding(padding, padding, padding, padding)
            conversationsAdapter.setItems(state.conversations)
            dataView.showContent()
            recyclerView.scheduleLayoutAnimation()
        }

        if (state.hideMessageFab) {
            messageFab.hide()
        } else {
            messageFab.show()
        }
    }

    /**
     * Ends the pending page load so that a later scroll can request another page. setItems
     * replaces the adapter's items with the list carried by this state.
     */
    private fun appendConversations(state: ConversationViewState.PageLoadedState) {
        conversationsAdapter.showError()
        moreItemsScrollListener.stopLoading()
        if (!state.hasNextPage) {
            moreItemsScrollListener.disableLoadMore()
        }
        conversationsAdapter.setItems(state.conversations)
    }


    /**
     * The list reloads only when the conversation screen returns RESULT_OK under its own request
     * code; every result is still passed on to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == BeaconConversationActivity.requestCode()
            && resultCode == Activity.RESULT_OK
        ) {
            refreshConversations()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The order matters: views exist only after setContentView, and setupViews must assign the
     * scroll listener before refreshConversations resets it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversations)

        setUpBackToolbar()
        setupViews()
        finishIfRoot()
        bindViewModel()
        refreshConversations()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Detaches the paging listener; this reads the lateinit field, so it depends on onCreate
     * having reached setupViews.
     */
    override fun onDestroy() {
        recyclerView.removeOnScrollListener(moreItemsScrollListener)
        super.onDestroy()
    }

    /**
     * Up navigation and the close item both consume the event; any other item falls through to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return when (id) {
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

    /**
     * Only sets the screen title. It is distinct from the private setupViews below and runs again
     * on every loaded state.
     */
    override fun setUpViews() {
        title = stringResolver.previousMessages()
    }

    // Started directly as the first Beacon screen
    private fun finishIfRoot() {
        // The extra defaults to false, so only intents built by Launcher.open mark the screen as
        // root, and then only the home-up arrow is hidden.
        val isRootActivity =
            intent.getBooleanExtra(IS_ROOT, false)
        if (isRootActivity) {
            hideHomeUp()
        }
    }

    private fun bindViewModel() {
        // Null emissions are skipped.
        viewModel.viewState.observe(this, Observer {
            it?.let { render(it) }
        })

        // Actions raised by the email prompt are forwarded unchanged to the view model.
        emailPrompt.setListener { action ->
            viewModel.dispatch(action)
        }

    }


    /**
     * Clearing the adapter and resetting the listener before dispatching keeps stale pages out of
     * the reloaded list and restarts page counting.
     */
    private fun refreshConversations() {
        conversationsAdapter.clear()
        moreItemsScrollListener.reset()
        viewModel.dispatch(ConversationAction.LoadConversationsAction)
    }

    private fun setupViews() {
        refreshLayout.setOnRefreshListener { refreshConversations() }
        // The swipe gesture may start only when the data view cannot scroll further up.
        refreshLayout.setViewDelegate(object : SwipeViewDelegate {
            override fun canChildScrollUp(): Boolean {
                return dataView.canScrollUp()
            }
        })
        refreshLayout.setColorSchemeColors(primaryColor)

        setAdapter(conversationsAdapter)

        // The cast throws if the recycler view has no layout manager or one of another type.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager

        moreItemsScrollListener = object : MoreItemsScrollListener(linearLayoutManager) {
            // The page number computed by the listener is passed straight into the load-page
            // action.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.dispatch(ConversationAction.LoadPageAction(page))
            }
        }
        recyclerView.addOnScrollListener(moreItemsScrollListener)

        messageFab.setOnClickListener {
            BeaconSendMessageActivity.start(this)
        }

        // Tinting is skipped when the button has no content background.
        messageFab.contentBackground?.tint(primaryColor)

    }

    private fun showLoadingMore() {
        conversationsAdapter.showLoading()
    }

    private fun hideRefreshing() {
        // The navigation icon is applied only while no swipe-refresh is in progress.
        if (!refreshLayout.isRefreshing) {
            applyNavigationIcon()
        }
    }

    /**
     * Marks the adapter's footer as failed and ends the pending load, then shows a long snackbar
     * anchored on the list.
     */
    private fun showLoadMoreError() {
        conversationsAdapter.showError()
        moreItemsScrollListener.stopLoading()

        val message = getString(R.string.hs_beacon_error_loading_more)
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The prompt replaces the data view instead of overlaying it.
     */
    private fun showEmailPrompt() {
        emailPrompt.show()
        dataView.hide()
    }

    private fun showErrorState() {
        emailPrompt.showEmptyEmailError()
    }

    private fun showOfflineState() {
        emailPrompt.showInvalidEmailError()
    }


    private fun openConversation(preview: BeaconConversationPreview) {
        BeaconConversationActivity.open(this, preview)
    }

    /**
     * Stops the spinner and dismisses the prompt and its keyboard. It then calls the two-argument
     * showError overload, whose retry callback reloads the list from the start.
     */
    private fun showError(state: ViewState.ErrorState) {
        refreshLayout.isRefreshing = false

        emailPrompt.hideKeyboard()
        emailPrompt.hide()
        showError(state) { refreshConversations() }
    }

    companion object Launcher {
        private const val IS_ROOT = "com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY"

        /**
         * Starts the screen with the root flag set to true, which finishIfRoot later reads.
         */
        fun open(context: Context) {
            val intent = Intent(context, BeaconConversationsActivity::class.java)
                .apply {
                    putExtra(
                        IS_ROOT, true
                    )
                }
            context.startActivity(intent)
        }
    }
}
