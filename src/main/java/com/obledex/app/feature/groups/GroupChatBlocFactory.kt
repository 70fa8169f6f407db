/*
 * Wires a GroupChatBloc. Only the destination comes from the creation parameters; the ten other
 * collaborators, covering matches, challenges, messaging, groups, invitations, language and chat,
 * are looked up in the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.chat.bloc.GroupChatBloc

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object GroupChatBlocFactory : (Scope, ParametersHolder) -> GroupChatBloc {
    /**
     * Each scope lookup is by the expected argument type, so a missing binding makes this call
     * fail rather than pass null.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GroupChatBloc = GroupChatBloc(
        destination = parameters.get(),
        observeActiveMatches = scope.get(),
        createMatchOffer = scope.get(),
        challengeManager = scope.get(),
        configManager = scope.get(),
        sendMessageEnabled = scope.get(),
        observeGroup = scope.get(),
        application = scope.get(),
        invitation = scope.get(),
        languageRepository = scope.get(),
        chat = scope.get(),
    )
}
