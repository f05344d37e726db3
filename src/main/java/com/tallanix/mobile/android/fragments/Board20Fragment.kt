/*
 * Board fragment that builds its own SCBoardDataSource, copying the target userid,
 * dontShowCallEvents and, only when set, the line filter; reply-to does nothing.
 */
package com.tallanix.mobile.android.fragments

import android.os.Bundle
import com.belmevia.sdk.pub.datasource.board20.SCBoardDataSource
import com.belmevia.sdk.pub.fragments.board20.SCBoard20Fragment

open class Board20Fragment : SCBoard20Fragment() {

    override fun onReplyTo(pos: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun dataSourceInit() {
        dataSource = SCBoardDataSource()
        dataSource?.targetUserid = targetUserid

        line?.let {
            dataSource?.lineFilter = it
        }

        dataSource?.dontShowCallEvents = dontShowCallEvents
    }
}
