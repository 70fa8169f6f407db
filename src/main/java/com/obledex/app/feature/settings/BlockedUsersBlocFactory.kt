package com.obledex.app.feature.settings

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.feature.settings.screens.blockedusers.bloc.BlockedUsersBloc
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [BlockedUsersBloc]
 */
internal val BlockedUsersBlocFactory: Function2<Scope, ParametersHolder, BlockedUsersBloc> = { scope, _ ->
	BlockedUsersBloc(
		actorManager = scope.get<ActorManager>(),
		groupManager = scope.get<GroupManager>(),
		userManager = scope.get<UserManager>(),
		dialogManager = scope.get<DialogManager>()
	)
}
