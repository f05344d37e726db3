package com.melvinia.beacon.internal

open class SynchronizedLazy<out T, in A>(creator: A.() -> T) {
    // Released once the value has been created
    private var creator: (A.() -> T)? = creator

    @Volatile
    private var value: T? = null

    fun get(a: A): T {
        val i = value
        // Fast path without locking; value is volatile, so once published it is seen here without
        // entering synchronized.
        if (i != null) return value!!

        return synchronized(this) {
            // Re-checked under the lock so two threads racing past the fast path create the value
            // only once.
            val i2 = value

            if (i2 != null) {
                i2
            } else {
                // If the creator throws, value stays null and creator is kept, so a later call
                // tries again.
                val created = creator!!(a)
                value = created
                creator = null

                created

            }
        }
    }
}
