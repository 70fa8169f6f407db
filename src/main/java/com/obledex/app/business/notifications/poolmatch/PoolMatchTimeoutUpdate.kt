/*
 * Timer step that waits until the state's next timeout and then asks the bloc to elect the next
 * pool match.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PoolMatchTimeoutUpdate(
    private val state: PoolMatchNotificationsState,
    private val bloc: PoolMatchNotificationsBloc
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Remaining time is nextTimeout minus now; nextTimeout 10000 and now 7000 give a wait of
        // 3000 ms, and a past timeout gives zero or less.
        val timeoutMsecs = state.nextTimeout - EloClock.currentTimeMillis()
        bloc.logger.debug { "updateTimeout: starting timer with $timeoutMsecs msecs" }
        // Non-positive values return at once, and cancelling the coroutine here throws, so the
        // event below is not sent.
        delay(timeoutMsecs)
        bloc.add(PoolMatchNotificationsEvent.ElectNextPoolMatch)
    }
}
