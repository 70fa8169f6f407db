/*
 * Keeps the active match count in a Loaded profile state current, adding an update event to the
 * bloc for each list the match manager emits.
 */
package com.obledex.app.feature.user.actor.profile.bloc

internal class ActiveMatchesCollector(
    private val bloc: ActorProfileBloc
) {

    suspend fun collect() {
        // Suspends until the flow ends or is cancelled, and throws IllegalArgumentException if
        // mapUpdateStateEvent returns null.
        bloc.matchManager.activeMatches.collect { list ->
            bloc.add(
                requireNotNull(
                    bloc.mapUpdateStateEvent { state ->
                        if (state is ActorProfileState.Loaded) {
                            state.copy(activeMatches = list.size)
                        } else {
                            null
                        }
                    }
                ) { "no update state event defined" }
            )
        }
    }
}
