/*
 * Cold flow that, on each collection, collects the upstream pool match lists and passes each one
 * through PoolMatchNotificationsFlowCollector. That collector drops the actor's own matches and
 * those older than date before emitting downstream.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PoolMatchNotificationsFlow(
    private val upstream: Flow<List<PlayablePoolMatch>>,
    private val actorUser: User,
    private val date: Long,
) : Flow<List<PlayablePoolMatch>> {
    override suspend fun collect(collector: FlowCollector<List<PlayablePoolMatch>>) {
        upstream.collect(PoolMatchNotificationsFlowCollector(collector, actorUser, date))
    }
}
