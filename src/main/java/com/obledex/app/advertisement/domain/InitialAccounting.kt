/*
 * Starts a new Accounting state with the given unit total, stamped with the current day.
 */
package com.obledex.app.advertisement.domain

internal suspend fun initialAccounting(
    totalUnits: Long,
    state: AdvertisementState
) = AdvertisementState.Accounting(
    totalUnits = totalUnits,
    currentDay = AdvertisementBloc.currentDay()
)
