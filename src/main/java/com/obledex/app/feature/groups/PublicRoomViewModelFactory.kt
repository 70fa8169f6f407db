/*
 * Creates a PublicRoomViewModel for Koin from a NavigationDestination passed at call time plus
 * scope dependencies. The same destination is forwarded when resolving the group chat bloc, so the
 * view model and its bloc are built for one screen.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.groups.ui.publicroom.PublicRoomViewModel

import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

internal object PublicRoomViewModelFactory : Function2<Scope, ParametersHolder, PublicRoomViewModel> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): PublicRoomViewModel {
        val screenDestination = parametersHolder.getOrNull<NavigationDestination>()
            ?: throw DefinitionParameterException("No value found for type '${NavigationDestination::class.getFullName()}'")

        return PublicRoomViewModel(
            destination = screenDestination,
            groupChatBloc = scope.get {
                // The bloc's own definition receives the destination through parametersOf. This
                // second lookup repeats the check made above, so it can only throw in that same
                // missing-destination case.
                parametersOf(
                    parametersHolder.getOrNull<NavigationDestination>()
                        ?: throw DefinitionParameterException("No value found for type '${NavigationDestination::class.getFullName()}'"),
                )
            },
            groupManager = scope.get(),
            joinPublicRoom = scope.get(),
            dialogManager = scope.get(),
            navigator = scope.get(),
            reportGroup = scope.get(),
            actorManager = scope.get(),
        )
    }
}
