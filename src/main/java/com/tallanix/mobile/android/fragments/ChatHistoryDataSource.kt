/*
 * Limits chat history to events whose line is one of the profile's DID numbers before handing them
 * to the base reload.
 */
package com.tallanix.mobile.android.fragments

import androidx.loader.content.Loader
import com.belmevia.sdk.pub.datasource.board20.SCChatHistoryDataSource
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCDidExt
import com.belmevia.sdk.pub.facade.SCCoreFacade
import java.util.ArrayList
import java.util.HashSet

class ChatHistoryDataSource : SCChatHistoryDataSource()  {

    override fun onLoadFinished(loader: Loader<ArrayList<SCBoardEventData>>, data: ArrayList<SCBoardEventData>?) {
        super.onLoadFinished(loader, data)
    }


    override fun reloadBoardMessages(data: ArrayList<SCBoardEventData>) {
        val lines = HashSet<String>()
        // DIDs without a number are skipped. Without a profile the set stays empty, so every event
        // is dropped.
        for(did in SCCoreFacade.instance()?.getProfile()?.diDNumbers?: mutableListOf<SCDidExt>()) {
            lines.add(did.number ?: continue)
        }
        val finaldata = ArrayList<SCBoardEventData>()
        for (dt in data) {
            // Events with a null line are dropped.
            dt.line?.let {
                if (lines.contains(it)) {
                    finaldata.add(dt)
                }
            }
        }
        super.reloadBoardMessages(finaldata)
    }}
