/*
 * For a given user, emits every pool match list from the bloc's poolMatchManager, filtered to that
 * user's notifications within a ten-minute window.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlin.time.Duration.Companion.minutes

private class PollMatchesFlatMapLatest(
    private val bloc: PoolMatchNotificationsBloc,
) {
    suspend operator fun invoke(collector: FlowCollector<List<PlayablePoolMatch>>, user: User) {
        // The cutoff is fixed when this is invoked. A clock of 1,000,000 ms gives since = 400,000
        // ms, and all later emissions keep that cutoff.
        val since = EloClock.currentTimeMillis() - 10.minutes.inWholeMilliseconds
        val poolMatchFlow = PoolMatchNotificationsFlow(
            upstream = bloc.poolMatchManager.poolMatches,
            actorUser = user,
            date = since,
        )
        collector.emitAll(poolMatchFlow)
    }
}
