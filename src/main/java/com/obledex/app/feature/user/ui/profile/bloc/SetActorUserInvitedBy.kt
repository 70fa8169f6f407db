/*
 * Stores this profile's user id as the actor's invitedBy, then dispatches a bloc event swapping
 * the returned actor into a Loaded state.
 */
package com.obledex.app.feature.user.ui.profile.bloc

internal class SetActorUserInvitedBy(
    private val bloc: UserProfileBloc,
    private val currentState: UserProfileState.Loaded,
) {
    suspend operator fun invoke() {
        val actorUser = bloc.userManager.updateActorUser(
            mapOf("invitedBy" to currentState.user.userId)
        )
        // No event means IllegalArgumentException and no dispatch.
        val stateEvent = requireNotNull(bloc.mapUpdateStateEvent { state ->
            when(state) { is UserProfileState.Loaded -> state.copy(actor = actorUser); else -> null }
        }) { "no update state event defined" }
        bloc.add(stateEvent)
    }
}
