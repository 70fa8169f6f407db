/*
 * Keeps recently seen users in an LRU cache keyed by userId and bounded by size and age, with ttl
 * given in milliseconds.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.utils.AgingLruCache
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class UserCache(
    capacity: Int,
    ttl: Long,
) {
    private val userIdUserCache =
        AgingLruCache<String, User>(
            maxSize = capacity,
            maxAge = ttl.toDuration(DurationUnit.MILLISECONDS),
        )

    fun put(user: User) {
        userIdUserCache.put(user.userId, user)
    }

    /**
     * Only replaces an entry the cache still returns, so it never adds users that are not already
     * cached.
     */
    fun update(user: User) {
        if (userIdUserCache.get(user.userId) != null) {
            userIdUserCache.put(user.userId, user)
        }
    }

    fun updateLastlogin(userId: String) {
        // Stamps the cached copy with the current time; a user who is not cached stays absent.
        userIdUserCache.get(userId)?.let { user ->
            userIdUserCache.put(userId, user.copy(lastLoginDate = Date()))
        }
    }

    fun remove(userId: String) {
        userIdUserCache.remove(userId)
    }

    fun put(users: Collection<User>) {
        for (user in users) {
            userIdUserCache.put(user.userId, user)
        }
    }

    private fun fetch(userId: String): User? = userIdUserCache[userId]

    fun getUser(userId: String): User? = fetch(userId)

    fun clear() {
        userIdUserCache.evictAll()
    }
}
