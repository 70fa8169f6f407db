/*
 * Stores Accounting states in the bloc's state repository and logs each one at debug level. Other
 * states are not stored.
 */
package com.obledex.app.advertisement.domain

import kotlinx.coroutines.flow.FlowCollector

internal class AdvertisementStatePersister(
    private val bloc: AdvertisementBloc
) : FlowCollector<AdvertisementState> {

    override suspend fun emit(state: AdvertisementState) {
        if (state is AdvertisementState.Accounting) {
            bloc.logger.debug { "persisting state $state" }
            bloc.stateRepository.put(state)
        }
    }
}
