/*
 * Builds the GroupsViewModel from six dependencies resolved in the Koin scope, optionally
 * restoring a GroupsState passed as a parameter.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.main.bloc.GroupsState
import com.obledex.app.feature.groups.ui.main.bloc.GroupsViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupsViewModelFactory : (Scope, ParametersHolder) -> GroupsViewModel {
    /**
     * The saved state is optional: getOrNull yields null when no GroupsState was supplied, and the
     * view model then gets null. The cast gives the result its nullable type.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GroupsViewModel = GroupsViewModel(
        application = scope.get(),
        latestNews = scope.get(),
        groupsContent = scope.get(),
        groupsContentMapper = scope.get(),
        publicRoomSuggestions = scope.get(),
        mapPublicRooms = scope.get(),
        savedState = parameters.getOrNull(GroupsState::class) as GroupsState?,
    )
}
