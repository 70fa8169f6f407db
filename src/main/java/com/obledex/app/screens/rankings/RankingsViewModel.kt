/*
 * Builds the rankings screen's view model from a navigation destination by requiring its arguments
 * to be RankingsArgs and passing them to a new RankingsBloc, which it exposes as its bloc.
 */
package com.obledex.app.screens.rankings

import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.screens.rankings.bloc.RankingsBloc
import com.obledex.app.screens.rankings.bloc.RankingsState

internal class RankingsViewModel(destination: NavigationDestination) : ScreenViewModel,
    BlocViewModel<RankingsState, Any> {

    override val bloc: RankingsBloc
    private val args: RankingsArgs

    init {
        val argsRaw =
            destination.args ?: throw IllegalArgumentException("no args provided")

        // If the arguments are missing or of the wrong type, construction fails with
        // IllegalArgumentException and no bloc is created.
        args = argsRaw as? RankingsArgs ?: throw IllegalArgumentException(
            "unable to cast args to RankingsArgs"
        )

        bloc = RankingsBloc(args)
    }
}
