/*
 * Exposes a GamesBloc built from the screen lifecycle it receives, typed as the concrete GamesBloc
 * rather than the general Bloc interface.
 */
package com.obledex.app.screens.games

import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.screens.games.bloc.GamesBloc
import com.obledex.app.screens.games.bloc.GamesState

class GamesViewModel(
    screenLifecycle: ScreenLifecycle
) : BlocViewModel<GamesState, Nothing>, ScreenViewModel {
    /**
     * The cast throws a ClassCastException if the lifecycle passed in is not an EloLifecyle, so
     * callers must supply that type.
     */
    override val bloc: GamesBloc = GamesBloc(screenLifecycle as EloLifecyle)
}
