package com.obledex.app.advertisement.domain

// In AdvertisementBloc
internal suspend fun AdvertisementState.updateAccountingState(
    callback: suspend (AdvertisementState.Accounting) -> AdvertisementState
) = (this as? AdvertisementState.Accounting)?.let { callback(it) }
