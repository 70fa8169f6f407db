/*
 * Returns the given initial Accounting state whatever the current state is.
 */
package com.obledex.app.advertisement.domain

internal suspend fun keepAccounting(
    initialState: AdvertisementState.Accounting,
    state: AdvertisementState
) = initialState
