/*
 * Builds a MatchPlayersBloc from the navigation destination and application it receives, and
 * exposes it as the bloc that holds the match players screen's state and events.
 */
package com.obledex.app.game.matchplayers

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.game.matchplayers.bloc.MatchPlayersBloc
import com.obledex.app.game.matchplayers.bloc.MatchPlayersEvent
import com.obledex.app.game.matchplayers.bloc.MatchPlayersState

/**
 * Implements both view-model interfaces, and the bloc is its only member.
 */
internal class MatchPlayersViewModel(
    destination: NavigationDestination,
    application: EloApplication,
) : BlocViewModel<MatchPlayersState, MatchPlayersEvent>, ScreenViewModel {

    /**
     * Initialized once when the view model is constructed, so every read of bloc returns the same
     * instance.
     */
    override val bloc: Bloc<MatchPlayersState, MatchPlayersEvent> =
        MatchPlayersBloc(destination, application)

}
