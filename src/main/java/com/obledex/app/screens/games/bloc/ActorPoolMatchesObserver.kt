/*
 * Tells the bloc the actor changed, then streams that user's pool matches. The stream starts from
 * the matches already held by a LanesData state. Each emission queues an event that writes the
 * matches into the state, but only while it is still LanesData.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.User

import kotlinx.coroutines.flow.collectLatest

/**
 * Observes pool matches changes for the actor.
 */
internal class ActorPoolMatchesObserver(private val bloc: GamesBloc) {
    suspend operator fun invoke(user: User) {
        bloc.onActorChanged(user)

        val poolMatches = bloc.poolMatches
        val previous =
            when (val state = bloc.currentState) {
                is GamesState.LanesData -> state.poolMatches
                else -> null
            }

        // collectLatest cancels handling of an older emission once a newer one arrives. It
        // suspends as long as the flow emits.
        poolMatches.observe(user, previous).collectLatest { matches ->
            bloc.add(
                bloc.mapUpdateStateEvent { state ->
                    if (state is GamesState.LanesData) {
                        state.update(poolMatches = matches)
                    } else {
                        null
                    }
                } ?: throw IllegalArgumentException("no update state event defined")
            )
        }
    }
}
