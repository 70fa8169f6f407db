/*
 * While the bloc's lifecycle is Resumed, pairs the online-user count with the active-match count
 * and posts each pair to the bloc as a CountersChanged event. In any other lifecycle state,
 * neither count is collected.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.business.user.OnlineStatusManager
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.transformLatest

private class OnlineCountsWatcher(
    private val onlineStatusManager: OnlineStatusManager,
    private val bloc: GamesBloc,
) {
    suspend fun run() {
        // combine emits only after both sources have produced a value, then emits again whenever
        // either one changes.
        val combined = onlineStatusManager.onlineCount.combine(
            onlineStatusManager.activeMatchCount(30.seconds),
        ) { online, active ->
            online to active
        }

        // transformLatest cancels the previous inner collection on each lifecycle change. Leaving
        // Resumed therefore stops both upstream flows, and returning to Resumed subscribes to them
        // again.
        bloc.lifecycle.transformLatest {
            emitAll(
                if (it == EloLifecyle.State.Resumed) {
                    combined
                } else {
                    emptyFlow()
                }
            )

        }.collect { (online, inGame) ->
            bloc.add(GamesEvent.CountersChanged(GamesState.Counters(online, inGame)))
        }
    }
}
