/*
 * Posts every top-card match value as TopCardMatchChanged, including null, which the bloc turns
 * into CardAccountingState.None.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.business.cardstack.TopCardMatch
import kotlinx.coroutines.flow.FlowCollector

// In AdvertisementBloc
internal class TopCardMatchCollector(
    private val bloc: AdvertisementBloc,
) : FlowCollector<TopCardMatch?> {
    override suspend fun emit(value: TopCardMatch?) {
        bloc.add(AdvertisementEvent.TopCardMatchChanged(value))
    }
}
