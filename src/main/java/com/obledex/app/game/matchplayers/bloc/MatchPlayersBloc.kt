/*
 * Drives the match players screen. On start it resolves the match from the navigation args, then
 * loads its game package, the player users and the actor, and publishes a Loaded state, or
 * NotFound if the match or package is missing. After that, each online-status emission is wrapped
 * as an UpdateState event and added to the bloc. OkClicked navigates back from this destination,
 * and other events produce no state.
 */
package com.obledex.app.game.matchplayers.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.components.navigator.NavigationDestination
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class MatchPlayersBloc(
    private val destination: NavigationDestination,
    private val application: EloApplication,
) : Bloc<MatchPlayersState, MatchPlayersEvent>(
    initialState = MatchPlayersState.Loading
) {
    /**
     * Construction fails if the destination has no args or they are not a MatchKey.
     */
    private val matchKey = (destination.args ?: throw IllegalArgumentException("no args provided")).let {
        it as? MatchKey
    } ?: throw IllegalArgumentException("unable to cast args to MatchKey")

    init {
        // matchKey is declared above this block, so it is already set when start runs.
        start()
    }

    override fun mapUpdateStateEvent(callback: suspend (MatchPlayersState) -> MatchPlayersState?): MatchPlayersEvent {
        return MatchPlayersEvent.UpdateState(callback)
    }

    override fun onStart() {
        coroutineScope.launch {
            //load match
            var match = application.matchOfferManager.loadMatch(matchKey.matchId)
            if(match == null) {
                match = application.matchManager.loadMatch(matchKey)
            }
            if (match == null) {
                updateState {
                    MatchPlayersState.NotFound
                }
                return@launch
            }

            val game  = application.gamePackageManager.gamePackage(match.currentMatch.gameId)
            if (game == null) {
                updateState {
                    MatchPlayersState.NotFound
                }
                return@launch
            }
            // Players without a userId are skipped, so the user list can be shorter than the
            // match's player list.
            val userIds = match.currentMatch.players.mapNotNull { it.userId }
            val users = application.userManager.usersByUserId(userIds)
            val actorUser = application.actorManager.actorUser()
            // onlineStatus starts empty until the first emission below.
            updateState {
                MatchPlayersState.Loaded(
                    actor = actorUser,
                    gamePackage = game,
                    players = users,
                    onlineStatus = mapOf()
                )
            }

            application.onlineStatusManager.onlineStatus.collect { onlineStatus ->
                val updateStateEvent = mapUpdateStateEvent { state ->
                    if (state is MatchPlayersState.Loaded) {
                        // Only a Loaded state takes the new map; for any other state the callback
                        // returns null.
                        state.copy(onlineStatus = onlineStatus)
                    } else null
                } ?: throw IllegalArgumentException("no update state event defined")
                add(updateStateEvent)
            }
        }
    }

    override fun CoroutineScope.mapEventToState(event: MatchPlayersEvent): Flow<MatchPlayersState> {
        return when (event) {
            is MatchPlayersEvent.OkClicked -> flow {
                // The flow emits no state; its only effect is the navigation.
                application.navigator.goBack(
                    current = destination
                )
            }
            else -> emptyFlow()
        }
    }
}
