/*
 * Returns a coroutine block that streams the group manager's groups into the bloc. Null emissions
 * are dropped before they reach the collector.
 */
package com.obledex.app.screens.games.bloc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull

internal fun GamesBlocGroupsWatcher(bloc: GamesBloc): suspend CoroutineScope.() -> Unit = {
    bloc.groupManager
        .groups
        .filterNotNull()
        .collect(GamesBlocGroupsCollector(bloc = bloc))
}
