/*
 * Stores per-conversation message drafts as a single JSON object, mapping conversation id to text,
 * in a private SharedPreferences file. Every public method first parses the whole map. Updates
 * change one entry and then serialize and save the whole map again. The JSON string is stored
 * under a key equal to the file name.
 */
package com.melvinia.beacon.internal.core.data

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@JvmSuppressWildcards
class BeaconDraftsProvider(
    context: Context
) {

    private val PREFS_FILENAME = "com.melvinia.beacon.prefs.draft"
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    fun setConversationDraft(conversationId: String, draft: String) {
        val localDrafts = getDrafts()
        // Overwrites any earlier draft for this id. An empty draft is still stored, and
        // conversationHasDraft reports it as false.
        localDrafts[conversationId] = draft

        setDrafts(localDrafts)
    }

    fun resetConversationDraft(conversationId: String) {
        val localDrafts = getDrafts()
        // Removing an id that is not present changes nothing, but the map is still written back.
        localDrafts.remove(conversationId)
        setDrafts(localDrafts)
    }

    fun conversationDraft(conversationId: String): String {
        val localDrafts = getDrafts()

        // A missing id yields "", so callers can't tell no draft from an empty one.
        return if (localDrafts.containsKey(conversationId))
            localDrafts[conversationId]!!
        else ""
    }

    fun conversationHasDraft(conversationId: String): Boolean {
        val localDrafts = getDrafts()

        return if (localDrafts.containsKey(conversationId))
            localDrafts[conversationId]!!.isNotEmpty()
        else false
    }

    private fun getDrafts(): MutableMap<String, String> {
        // Before anything is saved, the key is absent and the "" default applies, so an empty map
        // is returned without parsing.
        val json = prefs.getString(PREFS_FILENAME, "")!!
        return if (json.isEmpty()) {
            mutableMapOf()
        } else {
            val moshi = Moshi.Builder().build()
            // Describes Map<String, String> so Moshi uses its map adapter. setDrafts builds the
            // same type, so reads and writes agree on the format.
            val parametrizedType = Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            )
            val jsonAdapter: JsonAdapter<MutableMap<String, String>> = moshi.adapter(parametrizedType)
            jsonAdapter.fromJson(json)!!
        }
    }

    private fun setDrafts(value: MutableMap<String, String>) {
        val json = Moshi.Builder().build().adapter<MutableMap<String, String>>(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            )
        ).toJson(value)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next getDrafts already sees the change.
        prefs.edit().putString(PREFS_FILENAME, json).apply()
    }

}
