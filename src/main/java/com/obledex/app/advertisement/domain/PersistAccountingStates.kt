/*
 * Saves the bloc's Accounting states to its repository and skips repeated states and rapid bursts
 * of states.
 */
package com.obledex.app.advertisement.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

// The bloc itself is the flow of its states.
internal suspend fun persistAccountingStates(bloc: AdvertisementBloc) {
    // Equal consecutive states are dropped first. The debounce then waits one second of quiet, so
    // from three states 300 ms apart only the last is persisted.
    bloc
        .filterAccountingStates()
        .distinctUntilChanged()
        .debounce(1000L)
        .collect(AdvertisementStatePersister(bloc))
}

private fun Flow<AdvertisementState>.filterAccountingStates() =
    AccountingStateFlow(source = this)
