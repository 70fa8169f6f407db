/*
 * ObjectBox entity that holds a keyed string payload together with its type name, ttl, timestamp
 * and an expiry instant that isExpired checks.
 */
package com.obledex.app.persistence.datastore

import com.obledex.app.core.utils.EloClock
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class TheEntity(
    @Id var id: Long = 0,
    var key: String = "",
    var type: String = "",
    var data: String = "",
    var ttl: Long? = null,
    var timestamp: Long = 0L,
    var expiresAt: Long = Long.MAX_VALUE
) {
    /**
     * The bound is inclusive: with expiresAt 1000, a now of 1000 gives true and a now of 999 gives
     * false.
     */
    fun isExpired(now: Long = EloClock.currentTimeMillis()): Boolean {
        return now >= expiresAt
    }
}
