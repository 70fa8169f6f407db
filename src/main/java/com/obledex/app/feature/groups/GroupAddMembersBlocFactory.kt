/*
 * Assembles a GroupAddMembersBloc. The destination is read from the per-call parameters. The
 * application, config, user-info loading and user-search dependencies are resolved from the Koin
 * scope by type.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.addmembers.bloc.GroupAddMembersBloc

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object GroupAddMembersBlocFactory : (Scope, ParametersHolder) -> GroupAddMembersBloc {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GroupAddMembersBloc = GroupAddMembersBloc(
        destination = parameters.get(),
        application = scope.get(),
        configManager = scope.get(),
        loadUserInfos = scope.get(),
        searchUsers = scope.get(),
    )
}
