package org.mobilenativefoundation.store.store5.internal.concurrent

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A Lightswitch is used to acquire and release a lock in tandem with other users of a
 * Lightswitch instance.
 *
 * In layman's terms, a Lightswitch can be used to coordinate multiple readers of a resource.
 * We acquire the {@code room} lock and keep writers out while there are any number of active
 * readers. When there are no active readers, we release the {@code room} lock, and allow any
 * writer to update the resource.
 *
 * @property counter is used to count the number of active users of this Lightswitch
 * @property mutex is used to provide concurrency control to changes to the Lightswitch
 */
internal class Lightswitch {
    /**
     * Number of readers between lock and unlock; it is read and changed only under mutex.
     */
    private var counter = 0
    private val mutex = Mutex()

    /**
     * When a thread calls lock, it means that it wants to read the contentious resource. We
     * increase the counter to indicate an additional reader, and only if the current thread is
     * the first reader, also lock the {@code room} to prevent writers from updating.
     */
    suspend fun lock(room: Mutex) {
        // The first reader suspends in room.lock() while still holding mutex, so later readers
        // wait here until that reader has taken the room.
        mutex.withLock {
            if (++counter == 1) {
                // The first reader locks the room so writers are kept out
                room.lock()
            }
        }
    }

    /**
     * Once a thread is done reading, it will call unlock to decrease the number of outstanding
     * readers. If currently the last thread, we also unlock the {@code room}, indicating that
     * writers are now free to update the resource.
     */
    suspend fun unlock(room: Mutex) {
        mutex.withLock {
            // Throws IllegalStateException when unlock calls outnumber lock calls, and the counter
            // keeps the decremented value.
            check(--counter >= 0)
            if (counter == 0) {
                // If no longer reading, unlock the room so a writer can update the resource
                room.unlock()
            }
        }
    }
}
