package com.obledex.app.persistence.datastore

/**
 * Evicts all expired entries from the DAO; run from the eviction coroutine.
 */
internal class EvictionTask(
    private val dao: ObjectBoxDaoImpl,
) {
    /**
     * Runs synchronously; any exception from the DAO propagates to the caller.
     */
    fun run() {
        dao.evictExpiredEntries()
    }
}
