package com.obledex.app.advertisement.domain

import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.Flow

/**
 * Advertisement component that triggers ads.
 * [Flow] of [AdvertisementState].
 */
interface Advertisement : Flow<AdvertisementState> {
    /**
     * Triggers the advertisement.
     */
    fun trigger()

    /**
     * Handles an ad free update for the given [holding].
     */
    fun onAdFree(holding: Holding)

    /**
     * Resets the current state.
     */
    fun reset()

    /**
     * Called when a rewarded video has been watched.
     */
    fun onRewardedVideoWatched()
}
