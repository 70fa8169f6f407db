/*
 * Finds users matching a term, drops blacklisted, deleted or suspended ones and, unless requested,
 * the actor, then ranks the rest.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.levenshtein
import kotlin.math.min

class DefaultSearchUsersUseCase(
    private val userManager: UserManager,
    private val groupManager: GroupManager,
) : SearchUsersUseCase {

    override suspend operator fun invoke(actorUserId: String, searchTerm: String, includeActor: Boolean): List<User> {
        // An empty term returns nothing, without calling either manager.
        if (searchTerm.isEmpty()) return emptyList()

        val blacklist = groupManager.blacklist(actorUserId, true)
        val now = EloClock.currentTimeMillis()
        val results = userManager.searchUsers(searchTerm)

        // Sorts by the smaller case-insensitive edit distance of username or nickname, then newest
        // first by the earlier of the activity and login dates; for example, dates 200 and 100
        // give 100, and users with neither date get 0 and sort last among equal distances.
        return results.asSequence()
            .filterNot { blacklist.contains(it.userId) }
            .filterNot { it.isDeleted || it.isSuspended(now) }
            .filter { includeActor || it.userId != actorUserId }
            .sortedWith(compareBy(
                { min(it.username.levenshtein(searchTerm, ignoreCase = true), it.nickname.levenshtein(searchTerm, ignoreCase = true)) },
                { val date = min(it.lastActivityDate?.time ?: Long.MAX_VALUE, it.lastLoginDate?.time ?: Long.MAX_VALUE).takeIf { d -> d != Long.MAX_VALUE } ?: 0L; Long.MAX_VALUE - date },
            ))
            .toList()
    }
}
