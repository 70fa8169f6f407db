/*
 * Reloads a match as a launchable coroutine action. It loads from the captured state, then
 * observes the loaded match context in the same scope.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.Event
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.State
import kotlinx.coroutines.CoroutineScope

internal class ReloadMatchAction(
    private val model: TournamentMatchViewModel,
    private val state: State,
    private val event: Event.Reload,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A key on the reload event wins; if it is null, the view model's argument key is used.
        val matchKey = event.matchKey ?: model.args.matchKey
        // Observation starts only when load returns non-null.
        model.load(
            currentState = state,
            matchKey = matchKey,
        )?.let { loaded ->
            model.observe(
                scope = scope,
                matchContext = loaded.second,
            )
        }
    }

}
