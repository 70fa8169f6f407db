/*
 * Streams top-card match results for one group into a collector. The members' user ids are
 * gathered once. After that, each change of the active match id calls onTopCardMatchChanged, and
 * mapLatest cancels any call still running from the previous change.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun FriendshipManager.emitTopCardMatches(
    collector: FlowCollector<TopCardMatch?>,
    group: Group,
    actorUserId: String,
) {
    // The set is built once, before the flow starts, so every top-card change reuses the same ids.
    val memberIds = HashSet<String>()
    for (member in group.members) {
        memberIds.add(member.userId)
    }
    // Only react when the top card points to a different match.
    val flow = topCardMatchManager.activeMatch
        .distinctUntilChangedBy { topCardMatch -> topCardMatch?.match?.matchId }
        .mapLatest { topCardMatch ->
            onTopCardMatchChanged(actorUserId, memberIds, topCardMatch)
        }
    // Suspends until activeMatch completes or the collecting coroutine is cancelled.
    collector.emitAll(flow)
}
