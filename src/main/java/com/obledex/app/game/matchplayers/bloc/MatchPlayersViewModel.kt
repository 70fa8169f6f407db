/*
 * Shows the players of one match, whose key arrives as navigation args. On start it looks the
 * match up, first among match offers and then among regular matches, resolves its game package and
 * the players' users, and publishes a Loaded state. It then keeps folding every online-status
 * update into that Loaded state. NotFound is published when either the match or its game package
 * cannot be found. OK navigates back.
 */
package com.obledex.app.game.matchplayers.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.components.navigator.NavigationDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class MatchPlayersViewModel(private val destination: NavigationDestination, private val application: EloApplication
) : Bloc<MatchPlayersState, MatchPlayersEvent>(MatchPlayersState.Loading) {

    private val matchKey : MatchKey

    init {
        val args = destination.args ?: throw IllegalArgumentException("no args provided")
        // Args of any other type throw here, so construction fails before start() runs.
        matchKey = args as? MatchKey ?: throw IllegalArgumentException("unable to cast args to ${MatchKey::class.java.simpleName}")
        start()
    }

    override fun mapUpdateStateEvent(callback: suspend (MatchPlayersState) -> MatchPlayersState?): MatchPlayersEvent {
        return MatchPlayersEvent.UpdateState(callback)
    }

    override fun onStart() {
        coroutineScope.launch {
            // The match manager is asked only when the offer manager returns null.
            val matchContext = application.matchOfferManager.loadMatch(matchKey.matchId)
                ?: application.matchManager.loadMatch(matchKey)
            if (matchContext == null) {
                updateState { MatchPlayersState.NotFound }
                return@launch
            }
            val match = matchContext.currentMatch
            val gamePackage = application.gamePackageManager.gamePackage(match.gameId)
            if (gamePackage == null) {
                updateState { MatchPlayersState.NotFound }
                return@launch
            }
            val userManager = application.userManager
            // Players with a null userId are dropped, so fewer users than players may be loaded.
            val users = userManager.usersByUserId(match.players.mapNotNull { it.userId })
            val actorUser = application.actorManager.actorUser()
            // The online-status map starts empty until the first emission below arrives.
            updateState { MatchPlayersState.Loaded(actorUser, gamePackage, users, mapOf()) }
            // collect does not return while the flow keeps emitting, so this coroutine stays alive
            // for the whole collection.
            application.onlineStatusManager.onlineStatus
                .collect { onlineStatus: Map<String, OnlineStatus> ->
                    // Only a loaded state picks up the new online statuses
                    add(
                        mapUpdateStateEvent { state ->
                            (state as? MatchPlayersState.Loaded)?.copy(
                                onlineStatus = onlineStatus
                            )
                        } ?: throw IllegalArgumentException("no update state event defined")
                    )
                }
        }
    }

    override fun mapEventToState(event: MatchPlayersEvent): Flow<MatchPlayersState> {
        return when (event) {
            is MatchPlayersEvent.OkClicked -> flow {
                // This flow emits no state; it only navigates.
                application.navigator.goBack(destination)
            }
            else -> emptyFlow()
        }
    }
}
