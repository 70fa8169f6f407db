/*
 * Maps an adFreeUntil value to an AdFree state holding it.
 */
package com.obledex.app.advertisement.domain

internal suspend fun adFreeState(
    adFreeUntil: Long,
    state: AdvertisementState
) = AdvertisementState.AdFree(adFreeUntil)
