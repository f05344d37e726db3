/*
 * Holds the chat history data source so it outlives the fragment's view.
 */
package com.belmevia.sdk.pub.fragments.board20

import androidx.lifecycle.ViewModel

import com.belmevia.sdk.pub.datasource.board20.SCChatHistoryDataSource

class SCChatHistoryFragmentVM : ViewModel() {
	var dataSource: SCChatHistoryDataSource? = null
}
