/*
 * Koin factory for PublicRoomsViewModel that resolves listPublicRooms, actorManager,
 * mapPublicRooms and publicRoomSuggestions from the scope and ignores the parameters holder.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.publicrooms.PublicRoomsViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PublicRoomsViewModelFactory : Function2<Scope, ParametersHolder, PublicRoomsViewModel> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PublicRoomsViewModel {
        return PublicRoomsViewModel(
            listPublicRooms = scope.get(),
            actorManager = scope.get(),
            mapPublicRooms = scope.get(),
            publicRoomSuggestions = scope.get(),
        )
    }
}
