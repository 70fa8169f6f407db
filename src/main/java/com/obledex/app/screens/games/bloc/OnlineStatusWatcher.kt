/*
 * Relays the online status flow into the games bloc as OnlineStatusChanged events, but only while
 * the bloc's lifecycle is Resumed.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.business.user.OnlineStatusManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.transformLatest

private class OnlineStatusWatcher(
    private val onlineStatusManager: OnlineStatusManager,
    private val bloc: GamesBloc,
) {
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun run() {
        val onlineStatus = onlineStatusManager.onlineStatus
        // Each new lifecycle value cancels the previous emitAll. A non-Resumed state switches to
        // an empty flow, so status changes that happen then are not forwarded until the lifecycle
        // is Resumed again.
        bloc.lifecycle.transformLatest {
            emitAll(
                if (it == EloLifecyle.State.Resumed) {
                    onlineStatus
                } else {
                    emptyFlow()
                }
            )

        }.collect { bloc.add(GamesEvent.OnlineStatusChanged(it)) }
    }
}
