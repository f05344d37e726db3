/*
 * Resolves user ids and friend records to display names and keeps resolved names in an in-memory
 * map keyed by user id. The map is filled from three places: friend-update events, received
 * through the SCCoreFacade subscription made at construction; synchronous lookups in
 * getDisplayNameByUserid; and background getUserInfo calls run on a five-thread pool. Lookups fall
 * back through the friend table, the phone number cache and string resources. A caller may
 * therefore first get a placeholder and see the real name only on a later call, once the
 * background query has stored it.
 */
package com.belmevia.sdk.pub.core

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.common.NameOrder
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.db.data.IBaseFriendData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class SCContactResolver : IContactResolver {
    /**
     * Maps user id to display name; it is written from event, caller and pool threads, hence the
     * concurrent map.
     */
    private val cache = ConcurrentHashMap<String, String>()
    private val executor = Executors.newFixedThreadPool(5)
    /**
     * An entry here for a user id stops background queries for that id.
     */
    private val failedRequestMap = ConcurrentHashMap<String, Boolean>()

    init {
        SCCoreFacade.instance().subscribe(this)
    }

    /**
     * Empties both the phone number cache and the name map, so every later lookup resolves again
     * from scratch.
     */
    override fun clear() {
        val pCache = C2CallSdk.phoneNumberCache()
        pCache?.clear()
        cache.clear()
    }

    /**
     * Called by the event bus through the annotation; it pre-caches the name of each friend that
     * has a non-null id and a resolvable name.
     */
    @SCEventCallback
    private fun onEvent(evt: SCFriendsUpdateEvent) {
        Ln.d("fc_tmp", "SCContactResolver.onEvent() - evt: %s", evt)
        val friendList = evt.value
        if (friendList != null) {
            for (f in friendList) {
                val dn = getDisplayNameByFriend(f)
                if (dn != null && f?.id != null) cache[f.id!!] = dn
            }
        }
    }

    /**
     * Falls back from names in the given order to email, then to the id if it is plus-prefixed,
     * else to the unknown label. With no names and no email, id "+4912345" returns "+4912345",
     * while id "abc" returns the unknown label.
     */
    fun getDisplayName(friend: IBaseFriendData, style: NameOrder): String {
        var dn: String? = getDisplayNameByNamesOnly(style, friend)
        val email = friend.email
        var number = friend.id
        if (StringUtil2.isEmpty(dn)) {
            dn = email
        }
        if (StringUtil2.isEmpty(dn)) {
            if (!StringUtil2.isPlusPrefixedNumber(number)) {
                dn = C2CallSdk.instance().context.getString(R.string.sc_std_label_unknown)
            } else dn = number
        }
        if (dn == null) {
            dn = C2CallSdk.instance().context.getString(R.string.sc_std_label_unknown)
        }
        return dn
    }

    /**
     * The phone number cache is consulted only when first name, last name and email are all empty;
     * any exception yields null instead of propagating.
     */
    override fun getDisplayNameByFriend(friend: IBaseFriendData): String? {
        return try {
            if (StringUtil2.isEmpty(friend.firstname) && StringUtil2.isEmpty(friend.lastname) && StringUtil2.isEmpty(friend.email)) {
                val pCache = C2CallSdk.phoneNumberCache()
                val person = if (pCache == null) null else pCache.lookupPerson(friend)
                val name = person?.displayName()
                if (name != null) return name
            }
            getDisplayName(friend, NameOrder.FirstSecond)
        } catch (e: Exception) {
            Ln.e("sc_contact", "getDisplayNameByFriend", e)
            e.printStackTrace()
            null
        }
    }

    override fun getDisplayNameByUserid(userid: String, checkAsNumber: Boolean): String {
        var dn: String? = null
        Ln.d("fc_contact", "getDisplayNameByUserid: $userid")
        // A cache hit returns at once without touching the database.
        dn = cache[userid]
        if (dn == null) {
            var found = false
            try {
                val f = SCFriendData.dao().queryForId(userid)
                if (f != null) dn = getDisplayNameByFriend(f) else if (checkAsNumber) {
                    val pCache = C2CallSdk.phoneNumberCache()
                    if (pCache != null) dn = pCache.lookupName(userid)
                }
                // found is true whenever dn differs from userid, including when dn is null; the
                // check below clears it again in that case. When dn equals userid, one fixed id
                // maps to the system label, ids without a plus prefix map to the unknown label,
                // and plus-prefixed ids stay as the id.
                if (userid != dn) found = true else {
                    dn = if (userid == "4de69573138f20de09f") C2CallSdk.context()
                        .getString(R.string.sc_std_user_system) else if (!StringUtil2.isPlusPrefixedNumber(
                            userid
                        )
                    ) C2CallSdk.context().getString(R.string.sc_std_label_unknown) else userid
                }
            } catch (e: Exception) {
                Ln.e("sc_contact", "getDisplayNameByUserid: $userid", e)
                e.printStackTrace()
                dn = userid
            }
            // Placeholder results (null, the unknown label or the bare id) start a background
            // query and are never cached, so a later call can pick up the fetched name.
            if (dn == null || dn == C2CallSdk.instance().context.getString(R.string.sc_std_label_unknown) || dn == userid) {
                queryDisplayNameForUserId(userid)
                found = false
            }
            if (!StringUtil2.anyEmpty(userid, dn) && found && dn != null) {
                Ln.d("fc_contact", "SCContactResolver.getDisplayNameByUserid caching : $userid / $dn")
                cache[userid] = dn
            }
        } else {
            Ln.d("fc_contact", "getDisplayNameByUserid from Cache: $userid / $dn")
            return dn
        }
        // Falls back to the userid itself when no name was resolved.
        var result = userid
        dn?.let { result = it }
        Ln.d("fc_contact", "SCContactResolver.getDisplayNameByUserid result : $result")
        return result
    }

    /**
     * Joins first and last name in the order the style gives and trims the result. With
     * SecondCommaFirst, last "Doe" and first "Jan" give "Doe, Jan", and an empty last name gives
     * "Jan". The final trim removes the leading space left when the first part is empty, so
     * FirstSecond with only last name "Doe" gives "Doe".
     */
    protected fun getDisplayNameByNamesOnly(style: NameOrder, friend: IBaseFriendData): String {
        var name = ""
        val firstname = friend.firstname
        val lastname = friend.lastname

        when (style) {
            NameOrder.None, NameOrder.FirstSecond -> {
                name = StringUtil2.nullToEmpty(firstname).trim { it <= ' ' }
                if (!StringUtil2.isEmpty(lastname)) {
                    name += " " + StringUtil2.nullToEmpty(lastname)
                }
            }
            NameOrder.SecondFirst -> {
                name = StringUtil2.nullToEmpty(lastname).trim { it <= ' ' }
                if (!StringUtil2.isEmpty(firstname)) {
                    name += " " + StringUtil2.nullToEmpty(firstname)
                }
            }
            NameOrder.SecondCommaFirst -> {
                name = StringUtil2.nullToEmpty(lastname).trim { it <= ' ' }
                if (!StringUtil2.isEmpty(firstname)) {
                    if (!StringUtil2.isEmpty(name)) name += ", "
                    name += StringUtil2.nullToEmpty(firstname)
                }
            }
            else -> {}
        }
        return name.trim { it <= ' ' }
    }

    protected fun queryDisplayNameForUserId(userid: String) {
        if (failedRequestMap[userid] != null) {
            return
        }
        // Runs off the calling thread; the cache is checked again first because an event or an
        // earlier query may have filled it since this task was queued.
        executor.execute {
            if (cache[userid] != null) return@execute

            val info = SCCoreFacade.instance().getUserInfo(userid)
            if (info != null) {
                val displayName = info.displayName
                // Nothing is stored when the user info or its name is null, so a later lookup
                // queues another query.
                if (displayName != null) {
                    Ln.d("fc_tmp", "Got DisplayName for Userid : $userid - $displayName")
                    cache[userid] = displayName
                }
            }
        }
    }
}
