package com.obledex.app.advertisement.domain

import com.squareup.moshi.JsonClass

/*
 * The state of the advertisement.
 */
sealed class AdvertisementState {
    /** States for the state-machine:
     * Initializing = do we know if ads should be activated or not?
     * Accounting = estimate the time between ads
     * AdFree = Ad free states.
     * Terminated = last state.
     */
    data object Initializing : AdvertisementState()

    /** Ad free state, optionally limited by the timestamp [until]. */
    data class AdFree(val until: Long?) : AdvertisementState()

    /** Account each user action. Evaluate when its time to send an ad. */
    @JsonClass(generateAdapter = true)
    data class Accounting(
        /** the current factor to show s.th. new */
        val units: Long = 0L,
        /** the total factor to show s.th. new during that period */
        val totalUnits: Long = 0L,
        /** the interval between ads. */
        val intervalBetweenAds: Long = 0L,
        /** the number of units needed for each ad to show a day */
        val dayUnits: Long = 0L,
        /** the number of ads per day */
        val adsPerDay: Int = 0,
        /** the day when the last info were received. */
        val currentDay: Long? = null,
        /** the accounting of the different types AdAccountingId -> GameAccounting */
        val accountings: Map<String, GameAccounting> = mapOf(),
        /** a trigger to release an ad from outside */
        val trigger: Boolean = false,
        /** how many ads have been watched */
        val totalAdsWatched: Int = 0,
        val adDurationFactor: Float = 1.0f
    ) : AdvertisementState()

    /** State for which no ad accounting happens. */
    data object Terminated : AdvertisementState()
}
