/*
 * Takes friend-list update events on a single background thread. It cleans the list by dropping
 * repeated emails and, when VoIP calling is enabled, adding built-in test-call and system entries.
 * It then rebuilds the phone-name and friend indexes, saves the list to the local database, and
 * posts the event again as sticky for other subscribers. The companion map userTimestamps decides
 * how the list is saved: when it is empty, every friend-related table is wiped and rewritten;
 * otherwise the list is compared by stamp and split into new, changed and vanished ids, and each
 * group is written in its own batch. imageModifyTimes holds each user's last seen image date, so a
 * dirty-image record is written only when that date is first seen or changes.
 */
package com.belmevia.sdk.comments.events

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.affiliate.AffiliateManager
import com.belmevia.sdk.affiliate2.AppUse
import com.belmevia.sdk.lib.util.pool.FriendIndex
import com.belmevia.sdk.lib.util.pool.PhoneNameMap
import com.belmevia.sdk.presence.PresenceProvider
import com.belmevia.sdk.pub.common.SCOnlineStatus
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.db.data.SCDirtyFriendData
import com.belmevia.sdk.pub.db.data.SCFavoriteData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.db.data.SCOpenIdData
import com.belmevia.sdk.pub.db.data.SCPhoneData
import com.belmevia.sdk.pub.db.data.SCUserData
import com.belmevia.sdk.pub.db.datamanager.PhoneManager
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper
import com.belmevia.sdk.pub.db.util.core.ObservableDao
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton obtained through getInstance; the constructor is private, so every caller shares the
 * same imageModifyTimes map.
 */
class FriendsEventListener private constructor() : BaseEventListener() {
    /**
     * User id to the image modification date last written to the dirty table; storeUser,
     * clearAndStore and updateModTime all read and change it.
     */
    val imageModifyTimes = ConcurrentHashMap<String, Long>()

    /**
     * Incremental path, used once userTimestamps already has entries. It compares incoming stamps
     * with the stored ones and runs up to three separate batches: new, changed, deleted. Each
     * batch mutes DAO notifications while it writes and then sends a single DaoUpdate.
     */
    private fun updateAndStore(friends: List<SCFriendData>) {
        Ln.d("fc_tmp", "FriendsEventListener.updateAndStore()...")
        try {
            val helper = DatabaseHelper.instance(C2CallSdk.instance().getContext())
            helper.getConnectionSource()
            val phoneDao = helper.getDao(SCPhoneData::class.java) as Dao<SCPhoneData, Long>
            val openIdDao = helper.getDao(SCOpenIdData::class.java) as Dao<SCOpenIdData, String>
            val dirtyDao = helper.getDao(SCDirtyFriendData::class.java) as Dao<SCDirtyFriendData, String>
            helper.getDao(SCFavoriteData::class.java)
            val userDataDao = helper.getDao(SCUserData::class.java) as Dao<SCUserData, String>
            val newUsers = ArrayList<SCFriendData>()
            val updatedUsers = ArrayList<SCFriendData>()
            val deletedUsers = ArrayList<String>()
            val currentUserIds = ArrayList<String>()
            // split into unknown users and users whose stamp has changed
            for (cur in friends) {
                val id = cur.getId()
                // Friends without an id are skipped entirely, so they are never stored and never
                // count as present.
                if (id == null) continue
                currentUserIds.add(id)
                // Example: id stored with stamp 5 and incoming stamp 7 goes to updatedUsers; stamp
                // 5 against 5 is skipped; an id not in the map goes to newUsers.
                val storedStamp = userTimestamps[id]
                if (storedStamp != null) {
                    if (storedStamp != cur.getDbtStamp()) {
                        updatedUsers.add(cur)
                    }
                } else {
                    newUsers.add(cur)
                }
            }
            // stored users missing from the new list get deleted
            for (id in userTimestamps.keys()) {
                if (!currentUserIds.contains(id)) {
                    deletedUsers.add(id)
                }
            }
            // Foreign collections are linked before any batch opens, so storeUser can read phones,
            // open ids and user data from each friend.
            for (cur in newUsers) {
                cur.linkForeignCollections()
            }
            for (cur in updatedUsers) {
                cur.linkForeignCollections()
            }
            val dao = SCFriendData.dao()
            // The second DaoUpdate argument tells observers which group this is: 0 for new, 1 for
            // updated, 2 for deleted.
            if (newUsers.size > 0) {
                dao.callBatchTasks(object : Callable<Void?> {
                    @Throws(Exception::class)
                    override fun call(): Void? {
                        // Notifications stay off during the loop so observers are not called once
                        // per row. They get one DaoUpdate holding the whole group after
                        // notifications are switched back on.
                        dao.enableNotification(false)
                        Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks(newUsers): " + newUsers.size)
                        for (cur in newUsers) {
                            storeUser(cur, dao, userDataDao, phoneDao, openIdDao, dirtyDao)
                        }
                        dao.enableNotification(true)
                        dao.notifyObservers(ObservableDao.DaoUpdate(newUsers, 0))
                        Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks()... - done, dao: %s", dao)
                        return null
                    }
                })
            }
            if (updatedUsers.size > 0) {
                dao.callBatchTasks(object : Callable<Void?> {
                    @Throws(Exception::class)
                    override fun call(): Void? {
                        dao.enableNotification(false)
                        Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks(updateUsers): " + updatedUsers.size)
                        for (cur in updatedUsers) {
                            storeUser(cur, dao, userDataDao, phoneDao, openIdDao, dirtyDao)
                        }
                        dao.enableNotification(true)
                        dao.notifyObservers(ObservableDao.DaoUpdate(updatedUsers, 1))
                        Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks()... - done, dao: %s", dao)
                        return null
                    }
                })
            }
            if (deletedUsers.size > 0) {
                dao.callBatchTasks(object : Callable<Void?> {
                    @Throws(Exception::class)
                    override fun call(): Void? {
                        dao.enableNotification(false)
                        Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks(deleteUsers): " + deletedUsers.size)
                        val deleted = ArrayList<SCFriendData>()
                        for (cur in deletedUsers) {
                            // The timestamp is removed even when the row is already gone, so the
                            // id is not listed for deletion again on the next update. Only rows
                            // actually found are reported to observers.
                            val DelUser = dao.queryForId(cur)
                            userTimestamps.remove(cur)
                            if (DelUser == null) continue
                            dao.delete(DelUser)
                            deleted.add(DelUser)
                        }
                        dao.enableNotification(true)
                        dao.notifyObservers(ObservableDao.DaoUpdate(deleted, 2))
                        Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks()... - done, dao: %s", dao)
                        return null
                    }
                })
            }
            Ln.d("fc_tmp", "FriendsEventListener.updateAndStore()... - done")
        } catch (e: Exception) {
            Ln.e("sc_db", "updateAndStore: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Consumes the event on the single background thread. It cleans and indexes the list, saves
     * it, and then posts the same event sticky so other subscribers receive it after storage is
     * done.
     */
    @SCEventCallback(consume = true, threadMode = SCThreadMode.SingleBackground)
    fun onEvent(event: SCFriendsUpdateEvent) {
        Ln.d("fc_tmp", "FriendsEventListener.onEvent() - evt: %s", event)
        val friends: MutableList<SCFriendData>
        // A null value becomes an empty list. That list skips duplicate removal and name mapping,
        // but it still gets the special friends and is still saved.
        val l = event.getValue() as MutableList<SCFriendData>?
        if (l == null) {
            Ln.d("fc_tmp", "-- -- FriendsEventListener.handleEvent(): " + "- friends list is null! -> create list for 'SystemFriends'")
            friends = ArrayList<SCFriendData>()
        } else {
            friends = l
            removeDuplicates(friends)
            PhoneNameMap.getInstance().populate(friends)
        }
        // Special friends are added after duplicate removal, so they are never dropped as
        // duplicates, and they are included in the rebuilt FriendIndex.
        addSpecialFriends(friends)
        FriendIndex.getInstance().rebuild(friends)
        store(friends)
        // post the event again for the other subscribers
        EventBus.getDefault().postSticky(event, this)
    }

    /**
     * Does nothing unless the VoIP call feature is enabled. Each entry is added only when its
     * string resource equals exactly "true".
     */
    private fun addSpecialFriends(friends: MutableList<SCFriendData>) {
        if (!AffiliateManager.getInstance().isFeatureEnabled(AppUse.USE_VOIPCALL)) {
            return
        }
        val addTestCall = "true" == C2CallSdk.context().getString(R.string.sc_include_testcall)
        val addRttSystem = "true" == C2CallSdk.context().getString(R.string.sc_include_systemuser)
        Ln.d("fc_tmp", "-- -- FriendsEventListener.addSpecialFriends() - add TestCall: %b, SystemUser: %b", addTestCall, addRttSystem)
        if (addTestCall) {
            // The test-call entry is appended without checking whether it is already in the list.
            // It is marked confirmed and online.
            val testCall = SCFriendData("9bc2858f1194dc1c107")
            testCall.setLastname(C2CallSdk.instance().getContext().getString(R.string.sc_testcall_name))
            testCall.setConfirmed(true)
            testCall.setStatus(SCOnlineStatus.Online.value())
            friends.add(testCall)
        }
        if (addRttSystem) {
            // The system entry is added only if no friend in the list reports itself as the system
            // user, so an entry sent by the server is not duplicated.
            var bSystemUserFound = false
            for (cur in friends) {
                if (cur.getManager().isFriendCallerSystemUser()) {
                    bSystemUserFound = true
                    break
                }
            }
            Ln.d("fc_tmp", "FriendsEventListener.addSpecialFriends() - existing SystemUser: %s", bSystemUserFound)
            if (!bSystemUserFound) {
                val systemUser = SCFriendData("4de69573138f20de09f")
                systemUser.setLastname(C2CallSdk.instance().getContext().getString(R.string.sc_std_user_system))
                systemUser.setConfirmed(true)
                systemUser.setStatus(SCOnlineStatus.Online.value())
                friends.add(systemUser)
            }
        }
    }

    /**
     * Full rewrite, used when userTimestamps is empty. Inside one batch it clears the friend,
     * open-id and user-data tables and the profile numbers, then writes every friend with the same
     * steps as storeUser, except that cached images are not invalidated.
     */
    private fun clearAndStore(friends: List<SCFriendData>) {
        Ln.d("fc_tmp", "FriendsEventListener.clearAndStore()...")
        try {
            val helper = DatabaseHelper.instance(C2CallSdk.instance().getContext())
            val connectionSource = helper.getConnectionSource()
            val phoneDao = helper.getDao(SCPhoneData::class.java) as Dao<SCPhoneData, Long>
            val openIdDao = helper.getDao(SCOpenIdData::class.java) as Dao<SCOpenIdData, String>
            val dirtyDao = helper.getDao(SCDirtyFriendData::class.java) as Dao<SCDirtyFriendData, String>
            helper.getDao(SCFavoriteData::class.java)
            val userDataDao = helper.getDao(SCUserData::class.java) as Dao<SCUserData, String>
            // The map is emptied so it matches the tables wiped below; it is refilled only for
            // friends that get through the loop.
            userTimestamps.clear()

            for (cur in friends) {
                cur.linkForeignCollections()
            }
            val dao = SCFriendData.dao()
            dao.callBatchTasks(object : Callable<Void?> {
                @Throws(Exception::class)
                override fun call(): Void? {
                    dao.enableNotification(false)
                    Ln.d("fc_tmp", "FriendsEventListener.clearAndStore() - clearing...")
                    TableUtils.clearTable(connectionSource, SCFriendData::class.java)
                    PhoneManager.deleteAllProfileNumbers()
                    TableUtils.clearTable(connectionSource, SCOpenIdData::class.java)
                    TableUtils.clearTable(connectionSource, SCUserData::class.java)
                    Ln.d("fc_tmp", "FriendsEventListener.clearAndStore() - clearing... - done")
                    Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks()...")
                    for (cur in friends) {
                        // Each friend has its own try block, so one failure does not stop the
                        // rest. A failed friend gets no timestamp entry, and if every friend fails
                        // the map stays empty and the next store does a full rewrite again.
                        try {
                            //set group status to active if necessary
                            if (cur.getManager().isGroup()) {
                                val groupInfo = SCCoreFacade.instance().getGroupCallInfo(cur.getId())
                                if (groupInfo != null && groupInfo.isActive()) {
                                    cur.setStatus(SCOnlineStatus.ActiveGroup.value())
                                } else {
                                    cur.setStatus(SCOnlineStatus.Online.value())
                                }
                            }
                            if (cur.getPhoneNumbers() != null) {
                                for (phone in cur.getPhoneNumbers()) {
                                    phoneDao.createOrUpdate(phone)
                                }
                            }
                            //openids
                            if (cur.getOpenIds() != null) {
                                for (oid in cur.getOpenIds()) {
                                    openIdDao.createOrUpdate(oid)
                                }
                            }
                            //meeting
                            cur.setMeeting(false)
                            if (cur.getUserData() != null) {
                                for (ud in cur.getUserData()) {
                                    //meeting
                                    if (ud.getKey() == "BRMeetingStart") {
                                        C2CallServiceMediator.getInstance().addMeetingId(cur.getId())
                                        cur.setMeeting(true)
                                    }
                                    //data
                                    ud.setUser(cur)
                                    userDataDao.createOrUpdate(ud)
                                }
                            }
                            PresenceProvider.getInstance().setStatus(cur.getId(), SCOnlineStatus.create(cur.getStatus()))
                            // With no cached date, an existing dirty row is reused if there is
                            // one; otherwise a new row is created. In both cases it gets the new
                            // date and is flagged dirty. Example: cached 1000 and incoming 1000
                            // writes nothing; incoming 2000 writes a fresh dirty row and caches
                            // 2000.
                            val d = imageModifyTimes[cur.getId()]
                            if (d == null) {
                                var dirtyData = SCDirtyFriendData.dao().queryForId(cur.getId())
                                if (dirtyData == null) {
                                    dirtyData = SCDirtyFriendData(cur.getId())
                                }
                                dirtyData.setModTime(cur.getImageModifyDate())
                                dirtyData.setDirty(true)
                                dirtyDao.createOrUpdate(dirtyData)
                                imageModifyTimes.put(cur.getId(), cur.getImageModifyDate())
                            } else if (d != cur.getImageModifyDate()) {
                                val dirtyData = SCDirtyFriendData(cur.getId())
                                dirtyData.setModTime(cur.getImageModifyDate())
                                dirtyData.setDirty(true)
                                dirtyDao.createOrUpdate(dirtyData)
                                imageModifyTimes.put(cur.getId(), cur.getImageModifyDate())
                            }
                            cur.setFavorite(SCFavoriteData(cur.getId()))
                            val displayName = cur.getManager().getDisplayName()

                            // cut off potential leading/trailing blanks
                            var st = 0
                            // If the display name is null, the !! throws, the per-friend catch
                            // logs it, and the friend is not stored. The trim loop moves st
                            // forward past characters with code ≤ 0x20 and then moves et back.
                            // Example: "  Ann " gives st=2, et=4, so "Ann"; an all-blank name
                            // becomes empty.
                            var et = displayName!!.length - 1
                            var bTrimed = false
                            while (st <= et) {
                                val checkChar = if (bTrimed) displayName[et] else displayName[st]
                                val isBlank = checkChar.code <= 0x20
                                if (!bTrimed) {
                                    if (!isBlank) {
                                        bTrimed = true
                                    } else {
                                        st++
                                    }
                                } else {
                                    if (!isBlank) break
                                    et--
                                }
                            }
                            cur.setDisplayName(displayName.subSequence(st, et + 1).toString())
                            // The stamp is recorded before the row write; the next incremental
                            // update compares against it.
                            userTimestamps.put(cur.getId(), cur.getDbtStamp())
                            dao.createOrUpdate(cur)
                        } catch (e: Exception) {
                            Ln.e("sc_db", "clearAndStore - loop (" + cur.getEmail() + "): " + e.message)
                            e.printStackTrace()
                        }
                    }
                    dao.enableNotification(true)
                    // After a full rewrite, observers get a single notification with a null update
                    // instead of a typed DaoUpdate.
                    dao.notifyObservers(null)
                    Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks()... - done, dao: %s", SCFriendData.dao())
                    return null
                }
            })
            Ln.d("fc_tmp", "FriendsEventListener.clearAndStore()... - done")
        } catch (e: Exception) {
            Ln.e("sc_db", "clearAndStore: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Keeps the first friend for each email and collects every later one. A null email counts as a
     * key too, so a second friend with a null email is removed.
     */
    private fun removeDuplicates(friends: MutableList<SCFriendData>) {
        val seen = HashSet<String?>()
        val itemsToRemove = LinkedList<SCFriendData>()
        for (cur in friends) {
            val email = cur.getEmail()
            if (seen.contains(email)) {
                Ln.d("fc_tmp", "FriendsEventListener.removeDuplicates() - removing: %s", email)
                itemsToRemove.add(cur)
            }
            seen.add(email)
        }
        friends.removeAll(itemsToRemove)
    }

    /**
     * Synchronized on the singleton, so overlapping calls never run the full and incremental paths
     * at the same time. An empty userTimestamps selects the full rewrite.
     */
    @Synchronized
    private fun store(_friends: List<SCFriendData>) {
        Ln.d("fc_tmp", "FriendsEventListener.store()...")
        try {
            if (userTimestamps.size == 0) {
                clearAndStore(_friends)
            } else {
                updateAndStore(_friends)
            }
            Ln.d("fc_tmp", "FriendsEventListener.store()... - done")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes one friend and its rows: group status, phones, open ids, user data with meeting
     * detection, presence, image dirty state, favorite and trimmed display name. It catches and
     * logs its own exceptions, so a bad friend does not abort the batch that calls it.
     */
    fun storeUser(cur: SCFriendData, dao: ObservableDao<SCFriendData, String>, userDataDao: Dao<SCUserData, String>,
                  phoneDao: Dao<SCPhoneData, Long>, openidDao: Dao<SCOpenIdData, String>, dirtyDao: Dao<SCDirtyFriendData, String>) {
        try {
            //set group status to active if necessary
            if (cur.getManager().isGroup()) {
                val groupInfo = SCCoreFacade.instance().getGroupCallInfo(cur.getId())
                if (groupInfo != null && groupInfo.isActive()) {
                    cur.setStatus(SCOnlineStatus.ActiveGroup.value())
                } else {
                    cur.setStatus(SCOnlineStatus.Online.value())
                }
            }
            if (cur.getPhoneNumbers() != null) {
                for (phone in cur.getPhoneNumbers()) {
                    phoneDao.createOrUpdate(phone)
                }
            }
            //openids
            if (cur.getOpenIds() != null) {
                for (oid in cur.getOpenIds()) {
                    openidDao.createOrUpdate(oid)
                }
            }
            //meeting
            cur.setMeeting(false)
            if (cur.getUserData() != null) {
                for (ud in cur.getUserData()) {
                    //meeting
                    if (ud.getKey() == "BRMeetingStart") {
                        C2CallServiceMediator.getInstance().addMeetingId(cur.getId())
                        cur.setMeeting(true)
                    }
                    //data
                    ud.setUser(cur)
                    userDataDao.createOrUpdate(ud)
                }
            }
            PresenceProvider.getInstance().setStatus(cur.getId(), SCOnlineStatus.create(cur.getStatus()))
            val d = imageModifyTimes[cur.getId()]
            if (d == null) {
                var dirtyData = SCDirtyFriendData.dao().queryForId(cur.getId())
                if (dirtyData == null) {
                    dirtyData = SCDirtyFriendData(cur.getId())
                }
                dirtyData.setModTime(cur.getImageModifyDate())
                dirtyData.setDirty(true)
                dirtyDao.createOrUpdate(dirtyData)
                imageModifyTimes.put(cur.getId(), cur.getImageModifyDate())
                // Unlike clearAndStore, this path also drops the cached large image, so it is
                // loaded again with the new date.
                SCImageLoader.getInstance().invalidateImage(cur.getImageLarge())
            } else if (d != cur.getImageModifyDate()) {
                val dirtyData = SCDirtyFriendData(cur.getId())
                dirtyData.setModTime(cur.getImageModifyDate())
                dirtyData.setDirty(true)
                dirtyDao.createOrUpdate(dirtyData)
                imageModifyTimes.put(cur.getId(), cur.getImageModifyDate())
                SCImageLoader.getInstance().invalidateImage(cur.getImageLarge())
            }
            cur.setFavorite(SCFavoriteData(cur.getId()))
            val displayName = cur.getManager().getDisplayName()

            // cut off potential leading/trailing blanks
            var st = 0
            // Same trim as in clearAndStore: characters with code ≤ 0x20 are removed from both
            // ends, and a null name throws into the catch below.
            var et = displayName!!.length - 1
            var bTrimed = false
            while (st <= et) {
                val checkChar = if (bTrimed) displayName[et] else displayName[st]
                val isBlank = checkChar.code <= 0x20
                if (!bTrimed) {
                    if (!isBlank) {
                        bTrimed = true
                    } else {
                        st++
                    }
                } else {
                    if (!isBlank) break
                    et--
                }
            }
            cur.setDisplayName(displayName.subSequence(st, et + 1).toString())
            userTimestamps.put(cur.getId(), cur.getDbtStamp())
            dao.createOrUpdate(cur)
        } catch (e: Exception) {
            Ln.e("sc_db", "storeUser - (" + cur.getEmail() + "): " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * A null modTime removes the cached date, so the next storeUser for this user writes the dirty
     * row again. Either way a fresh dirty row is written here, with mod time 0 when null.
     * SQLException from createOrUpdate is passed to the caller.
     */
    @Throws(SQLException::class)
    fun updateModTime(userid: String, modTime: Long?) {
        if (modTime == null) {
            imageModifyTimes.remove(userid)
        } else {
            imageModifyTimes.put(userid, modTime)
        }
        val dirtyDao = SCDirtyFriendData.dao()
        val dirtyData = SCDirtyFriendData(userid)
        dirtyData.setModTime(if (modTime == null) 0 else modTime)
        dirtyData.setDirty(true)
        dirtyDao.createOrUpdate(dirtyData)
    } // updateModTime()

    companion object {
        /**
         * User id to the stamp stored with that friend. It lives in the companion, and whether it
         * is empty decides between full rewrite and incremental update.
         */
        private val userTimestamps = ConcurrentHashMap<String, Long>()

        /**
         * Volatile, together with the synchronized block below, makes the double-checked lazy
         * creation publish a single instance across threads.
         */
        @Volatile
        private var instance: FriendsEventListener? = null

        @JvmStatic
        fun getInstance(): FriendsEventListener {
            return instance ?: synchronized(FriendsEventListener::class.java) {
                instance ?: FriendsEventListener().also { instance = it }
            }
        }
    }
}
