package com.melvinia.beacon.internal.common.store

import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore

/** The cookies of the docs host; dropped when the visitor logs out. */
class CookieRepository(private val datastore: CookieDatastore) {
    fun clear() = datastore.clear()
}
