/*
 * ObjectBox entity storing keyed, typed string data; expiry defaults to never through expiresAt at
 * Long.MAX_VALUE.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.utils.EloClock
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class TheEntity(
	@Id
	var id: Long = 0,
	var key: String = "",
	var type: String = "",
	var data: String = "",
	var ttl: Long? = null,
	var timestamp: Long = 0,
	var expiresAt: Long = Long.MAX_VALUE
) {
	/**
	 * Inclusive check: now equal to expiresAt already counts as expired, and ttl is not read.
	 */
	fun isExpired(now: Long = EloClock.currentTimeMillis()): Boolean {
		return now >= expiresAt
	}
}
