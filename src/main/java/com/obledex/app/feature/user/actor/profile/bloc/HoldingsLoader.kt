/*
 * Suspends to fetch the current holdings list through the bloc's getHoldings on each call.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.billing.domain.models.Holding

internal class HoldingsLoader(
    private val bloc: ActorProfileBloc
) {

    suspend fun load(): List<Holding> {
        return bloc.getHoldings.invoke()
    }
}
