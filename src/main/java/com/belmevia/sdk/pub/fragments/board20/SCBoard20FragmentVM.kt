/*
 * Keeps a board's line, target user id and data source in a ViewModel so they outlive
 * configuration changes, with an initialized flag.
 */
package com.belmevia.sdk.pub.fragments.board20

import androidx.lifecycle.ViewModel

import com.belmevia.sdk.pub.datasource.board20.SCBoardDataSource

class SCBoard20FragmentVM : ViewModel() {

    var initialized: Boolean = false
    var line: String? = null
    var targetUserid: String? = null

    var dataSource: SCBoardDataSource? = null
}
