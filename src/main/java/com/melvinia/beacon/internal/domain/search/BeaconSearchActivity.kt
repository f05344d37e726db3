/*
 * Runs a text search and shows the results in a scrolling list, loading further pages as the user
 * scrolls. A search term comes either from the launching intent or from the keyboard's search
 * action. Both paths store it in searchTerm and call performSearch, which shows a loading row and
 * dispatches a search action to the view model. The view model's viewState, observed from
 * onCreate, then drives every screen update through handleState: first results, appended pages,
 * empty results and errors. onCreate builds the scroll listener in commonSetup before it reads the
 * intent's term, because performSearch and the render methods all use that listener.
 */
package com.melvinia.beacon.internal.domain.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.internal.common.ActivityResultCodes
import com.melvinia.beacon.internal.common.BaseDataActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.recyclerview.MoreItemsScrollListener
import com.melvinia.beacon.internal.common.widget.ClearableEditText
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.setTextAndSelect
import com.melvinia.beacon.internal.extensions.tint
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.SearchAction
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.ui.R

internal class BeaconSearchActivity : BaseDataActivity() {

  companion object SearchIntentFactory {

    /**
     * Stores the term under the same extra key that applySearchTermFrom reads.
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing instance in the
     * task.
     */
    fun createIntent(
      context: Context,
      query: String
    ): Intent {
      return Intent(context, BeaconSearchActivity::class.java).apply {
        putExtra("com.melvinia.beacon.SEARCH_TERM", query)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      }
    }
  }

  private val searchView: ClearableEditText by lazy { findViewById<ClearableEditText>(R.id.search_view)!! }
  private val messageFab: FloatingActionButton by lazy { findViewById<FloatingActionButton>(R.id.get_in_touch)!! }
  private val recyclerView: androidx.recyclerview.widget.RecyclerView by lazy { findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beacon_data_recycler_view)!! }

  /**
   * Built lazily on its first use, which is the observe call in onCreate, through the component's
   * factory for the SEARCH screen.
   */
  private val viewModel: BeaconViewModel by lazy {
    val screen = BeaconViewModelFactory.Screen.SEARCH
    val viewModelFactory =
      BeaconComponent.getInstance(this).createScreen(screen)
    ViewModelProviders.of(this, viewModelFactory)
        .get(BeaconViewModel::class.java)
  }

  /**
   * Tapping a result calls openArticle with that row's search item.
   */
  private val searchResultsAdapter = SearchResultsAdapter {
    openArticle(it)
  }

  /**
   * Assigned only in commonSetup, so any use before that, including in onDestroy, would throw
   * UninitializedPropertyAccessException.
   */
  private lateinit var moreItemsScrollListener: MoreItemsScrollListener
  /**
   * Holds the last submitted term, not the live field text. Load-more requests and error retries
   * reuse it, so they follow the most recent search even after the user edits the field.
   */
  private var searchTerm = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.hs_beacon_activity_search)
    setUpBackToolbar()

    viewModel.viewState.observe(
      this,
      Observer {
        it?.apply { handleState(this) }
      }
    )

    setupEditorAction()
    setupMessageFab()
    setAdapter(searchResultsAdapter)
    commonSetup()

    val intent = intent
    applySearchTermFrom(intent)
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

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // The snackbar shows only for an error result from the article screen that openArticle
    // started. Every other result goes to the superclass.
    if (requestCode == ActivityResultCodes.defaultRequestCode && resultCode == ActivityResultCodes.resultErrorCode) {
      showErrorSnackbar()
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onDestroy() {
    recyclerView.removeOnScrollListener(moreItemsScrollListener)
    super.onDestroy()
  }

  private fun setupEditorAction() {
    searchView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
      ): Boolean {
        // Search on the IME search action, or on Enter when no action is given
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
          // Any action other than search or unspecified returns false and leaves handling to the
          // system, for example IME_ACTION_DONE.
          if (actionId != EditorInfo.IME_ACTION_UNSPECIFIED) {
            return false
          }
          if (event?.keyCode != KeyEvent.KEYCODE_ENTER) {
            return false
          }
        }
        // Enter comes once on key down and once on key up; only the key down searches
        if (event != null && event.action != KeyEvent.ACTION_DOWN) {
          // Returning true also consumes the key-up, so the key press is never handled twice.
          return true
        }
        searchTerm = searchView.text.toString()
        searchView.hideKeyboard()
        performSearch()
        return true
      }
    })
  }

  private fun setupMessageFab() {
    messageFab.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val intent = Intent(this@BeaconSearchActivity, BeaconSendMessageActivity::class.java)
        startActivity(intent)
      }
    })

    // The background can be null, in which case no tint is applied.
    messageFab.contentBackground?.apply {
      tint(primaryColor)
    }
  }

  /**
   * Also called from renderResults, so the title and hint are set again on each first-page result.
   */
  override fun setUpViews() {
    title = stringResolver.answersTitle()
    searchView.hint = stringResolver.searchLabel()
  }

  private fun performSearch() {
    // An empty term does nothing: there is no loading row and no dispatch. Pressing search on a
    // blank field leaves the list unchanged.
    if (searchTerm.isNotEmpty()) {
      searchView.setTextAndSelect(searchTerm)
      moreItemsScrollListener.reset()
      searchResultsAdapter.addLoadingItem()
      viewModel.dispatch(SearchAction.SearchTermAction(searchTerm))
    }
  }

  private fun showErrorSnackbar() {
    Snackbar.make(
      searchView,
      stringResolver.articleLoadError(),
      Snackbar.LENGTH_LONG
    ).show()
  }

  /**
   * Runs on FatalErrorState. It removes the loading row and finishes the listener's loading before
   * it reports the failure.
   */
  private fun showStatusSnackbar() {
    searchResultsAdapter.removeLoadingItem()
    moreItemsScrollListener.finishLoading()
    Snackbar.make(
      recyclerView,
      stringResolver.loadingMoreError(),
      Snackbar.LENGTH_LONG
    ).show()
  }

  private fun clearResults() {
    searchResultsAdapter.clear()
  }

  private fun openArticle(search: BeaconArticleSearch) {
    startActivityForResult(BeaconArticleActivity.createIntent(baseContext, search), ActivityResultCodes.defaultRequestCode)
  }

  private fun applySearchTermFrom(intent: Intent) {
    val query = intent.getStringExtra("com.melvinia.beacon.SEARCH_TERM")
    // A missing or empty extra opens the screen with no search running.
    if (!query.isNullOrEmpty()) {
      searchView.setTextAndSelect(query)
      searchTerm = query
      performSearch()
    }
  }

  /**
   * Empty results only call showContent, so this path does not clear the adapter. Clearing happens
   * on ViewState.Empty.
   */
  private fun renderResults(state: SearchState.SearchResultsState) {
    setUpViews()
    if (state.results.isEmpty()) {
      showContent()
    } else {
      // Brings the list back after an earlier empty search showed the empty message.
      showDataContent()
      // Loading is re-enabled only while the state reports more pages. After the last page the
      // listener is left without enableLoading.
      if (!state.isLastPage) moreItemsScrollListener.enableLoading()
      searchResultsAdapter.addResults(state.results)
      recyclerView.scheduleLayoutAnimation()
      applyToolbarColors()
    }

    if (state.showMessageFab) messageFab.show() else messageFab.hide()
  }

  /**
   * Appends one page. The loading row is removed first, so the new results follow the existing
   * rows directly.
   */
  private fun renderMoreResults(state: SearchState.MoreResultsState) {
    searchResultsAdapter.removeLoadingItem()
    moreItemsScrollListener.finishLoading()
    if (!state.isLastPage) moreItemsScrollListener.enableLoading()
    searchResultsAdapter.addResults(state.results)
  }

  /**
   * Sends each view state to one handler. Ready only updates the navigation icon.
   */
  fun handleState(state: ViewState) {
    when (state) {
      is SearchState.SearchResultsState -> renderResults(state)
      is SearchState.MoreResultsState -> renderMoreResults(state)
      is ViewState.Empty -> clearResults()
      is ViewState.FatalErrorState -> showStatusSnackbar()
      is ViewState.Ready -> applyNavigationIcon()
      is ViewState.ErrorState -> {
        // The retry callback reruns performSearch with the stored searchTerm, so a retry after an
        // error repeats the last submitted search.
        showError(state) {
          performSearch()
        }
      }
    }
  }

  private fun commonSetup() {
    // Needs the layout to have already set a LinearLayoutManager on the list. A null or different
    // manager makes this cast throw.
    val layoutManager =
      recyclerView.layoutManager as LinearLayoutManager
    moreItemsScrollListener = object : MoreItemsScrollListener(layoutManager) {
      override fun onLoadMore(
        current_page: Int,
        totalItemsCount: Int,
        view: androidx.recyclerview.widget.RecyclerView
      ) {
        // Pairs the listener's page number with the stored term, so each page request belongs to
        // the current search.
        viewModel.dispatch(SearchAction.LoadMoreAction(searchTerm, current_page))
      }
    }
    recyclerView.addOnScrollListener(moreItemsScrollListener)
  }
}
