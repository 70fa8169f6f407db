/*
 * A closed set of change notifications for a DAO, covering single and bulk puts and removals by
 * key, id, type or everything, so a when over them can be exhaustive.
 */
package com.obledex.app.persistence.datastore

sealed interface DaoEvent {
    data class Put(val key: String, val entity: TheEntity) : DaoEvent
    data class PutAll(val entities: Collection<TheEntity>) : DaoEvent
    data class RemovedAllByKeys(val keys: Collection<String>) : DaoEvent
    data class RemovedAllByIds(val ids: LongArray) : DaoEvent {
        /**
         * A data class compares arrays by reference, so this compares contents instead: two events
         * built from longArrayOf(1, 2) are equal and share a hash.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as RemovedAllByIds
            return ids.contentEquals(other.ids)
        }

        override fun hashCode(): Int = ids.contentHashCode()
    }
    data class RemovedAllByType(val type: String) : DaoEvent
    object RemovedAll : DaoEvent
    data class Removed(val key: String) : DaoEvent
}
