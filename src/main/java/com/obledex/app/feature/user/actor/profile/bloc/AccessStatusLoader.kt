/*
 * Suspends to fetch an AccessStatus by invoking the bloc's actorAccessStatus on every load call.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.billing.domain.models.AccessStatus

internal class AccessStatusLoader(
    private val bloc: ActorProfileBloc
) {

    suspend fun load(): AccessStatus {
        return bloc.actorAccessStatus.invoke()
    }
}
