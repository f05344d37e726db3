/*
 * Builds the value on the first get by running the creator on the given argument, using
 * double-checked locking on a volatile field.
 */
package com.melvinia.beacon.internal

open class SynchronizedLazy<out T, in A>(creator: A.() -> T) {
    // Released once the value has been created
    private var creator: (A.() -> T)? = creator

    @Volatile
    private var value: T? = null

    fun get(a: A): T {
        val current = value
        if (current != null) return value!!

        return synchronized(this) {
            val currentUnderLock = value

            if (currentUnderLock != null) {
                currentUnderLock
            } else {
                // Later calls ignore their argument; clearing creator releases whatever it
                // captured.
                val created = creator!!(a)
                value = created
                creator = null

                created

            }
        }
    }
}
