/*
 * Turns each user emitted by a flow into an ActorChanged event added to the given bloc.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.FlowCollector

internal class ActorChangedCollector(
    private val bloc: AdvertisementBloc
) : FlowCollector<User> {

    override suspend fun emit(user: User) {
        bloc.add(AdvertisementEvent.ActorChanged(user))
    }
}
