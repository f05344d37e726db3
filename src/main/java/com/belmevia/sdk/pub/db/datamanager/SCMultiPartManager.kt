/*
 * Stores the text of one part of a multi-part board event, keyed by the parent id and part index
 * that SCBoardEventManager derives from the part id. When the parent SCBoardEventData row already
 * exists, createOrUpdate hands the text to that parent's manager. Otherwise it saves an
 * SCMultiPartData row in its own table, which queryMultiPart can find again. createOrUpdate sets
 * DAO notifications from notifyChange while it runs and turns them back on afterwards.
 */
package com.belmevia.sdk.pub.db.datamanager

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCMultiPartData
import com.belmevia.sdk.pub.db.util.core.ObservableDao

import java.sql.SQLException
import java.util.HashMap

class SCMultiPartManager(val data: SCMultiPartData){

    companion object {

        @JvmStatic
        @Throws(SQLException::class)
        fun queryMultiPart(id: String?): SCMultiPartData? {
            if(id == null)
                return null

            val mgr = SCBoardEventManager

            val parentId = mgr.getMultiPartParentId(id) ?: return null
            val index = mgr.getMultiPartIndex(id)

            // Index 0 means the id carries no part number, so there is nothing to look up.
            if(index == 0) {
                Ln.d("fc_tmp", "SCMultiPartManager.queryMultiPart() - this is not a multi-part id")
                return null
            }

            val sel = HashMap<String, Any>().apply {
                this.put("parent_id", parentId)
                this.put("index", index)
            }

            val existing = SCMultiPartData.dao()?.queryForFieldValues(sel)
            Ln.d("fc_tmp", "SCMultiPartManager.queryMultiPart() - id: %s, sel: %s, existing: %s", id, sel, existing?.size ?: 0)
            // If several rows share parent_id and index, only the first match is returned.
            return if(existing.isNullOrEmpty()) null else existing[0]
        }

        @JvmStatic
        fun createOrUpdate(id: String, text: String, notifyChange: Boolean): SCMultiPartData?{
            Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - id: %s, text: %s", id, text)

            val mgr = SCBoardEventManager

            val  index = mgr.getMultiPartIndex(id)

            if(index == 0) {
                Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - this is not a multi-part")
                return null
            }
            val parentId = mgr.getMultiPartParentId(id) ?: return null

            var parent: SCBoardEventData? = null

            // Any exception is printed and becomes a null result, and the finally block still
            // runs.
            return try {
                SCBoardEventData.dao()?.enableNotification(notifyChange)
                parent = SCBoardEventData.dao()?.queryForId(parentId)

                Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - existing parent: %s", parent)

                //has parent
                if(parent != null){
                    // Whatever setMultiPart returns becomes the method's return value in this
                    // branch.
                    parent.manager.setMultiPart(index, text)
                }
                else {
                    var mpd = queryMultiPart(id)
                    if (mpd == null) {
                        Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - no parent found, create a new record in multipart table")
                        mpd = SCMultiPartData(index, text)
                    }
                    mpd.text = text
                    // A new SCBoardEventData holding only parentId links the part to its parent,
                    // since no parent row was found.
                    mpd.parent = SCBoardEventData(parentId)

                    SCMultiPartData.dao()?.createOrUpdate(mpd)

                    mpd
                }
            }
            catch (e: Exception){
                e.printStackTrace()
                null
            }
            finally {
                // 1 marks the parent record as updated
                parent?.also { SCBoardEventData.dao()?.notifyObservers(ObservableDao.DaoUpdate(it, 1)) }
                // Re-enabled even when notifyChange was false or an exception was thrown, so later
                // writes on this DAO notify again.
                SCBoardEventData.dao()?.enableNotification(true)
                Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - done. id: %s", id)
            }
        }
    }
}
