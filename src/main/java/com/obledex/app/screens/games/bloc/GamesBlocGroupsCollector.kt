/*
 * Forwards every emitted map of groups, keyed by group key, to the bloc unchanged as a
 * GroupsChanged event.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.FlowCollector

internal class GamesBlocGroupsCollector(
    private val bloc: GamesBloc,
) : FlowCollector<Map<Group.Key, Group>> {

    override suspend fun emit(value: Map<Group.Key, Group>) = bloc.add(
        event = GamesEvent.GroupsChanged(groups = value),
    )

}
