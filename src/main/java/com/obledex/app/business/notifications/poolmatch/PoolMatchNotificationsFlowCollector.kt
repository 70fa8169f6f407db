/*
 * Collector that filters each upstream list and forwards the result to the wrapped collector, once
 * per upstream list.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.FlowCollector

class PoolMatchNotificationsFlowCollector(
    private val collector: FlowCollector<List<PlayablePoolMatch>>,
    private val actorUser: User,
    private val date: Long,
) : FlowCollector<List<PlayablePoolMatch>> {
    override suspend fun emit(value: List<PlayablePoolMatch>) {
        // Keep only matches created by other users and not older than [date]
        val new = value.filter {
            // The bound is inclusive, so a match whose poolDate.time equals date is kept. A list
            // with every match filtered out is still emitted, as an empty list.
            it.creatorUserId != actorUser.userId && it.poolDate.time >= date
        }
        collector.emit(new)
    }
}
