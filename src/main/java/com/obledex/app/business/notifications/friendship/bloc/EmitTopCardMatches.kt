/*
 * Emits the active top-card match once its id is non-null, it includes the actor and at least one
 * group member shares it; a missing or rejected match is emitted as Unit instead.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapLatest

internal suspend fun FlowCollector<Any>.emitTopCardMatches(
    group: Group,
    actorUserId: String,
    manager: FriendshipManager,
) {
    // A set keeps each participant lookup in the group-membership check constant-time.
    val groupMemberIds = group.members.mapTo(HashSet(), Member::userId)
    // Re-emission happens only when the match id changes, and mapLatest drops an unfinished check
    // once a newer match arrives.
    emitAll(
        manager.topCardMatchManager.activeMatch.distinctUntilChangedBy { activeTopCardMatch -> activeTopCardMatch?.topCardMatch?.matchId }.mapLatest { activeTopCardMatch ->
            activeTopCardMatch ?: return@mapLatest
            val topCardMatch = activeTopCardMatch.topCardMatch
            if (topCardMatch.matchId == null) return@mapLatest
            if (actorUserId !in topCardMatch.allUserIds) return@mapLatest
            if (topCardMatch.allUserIds.none(groupMemberIds::contains)) return@mapLatest
            activeTopCardMatch
        }
    )
}
