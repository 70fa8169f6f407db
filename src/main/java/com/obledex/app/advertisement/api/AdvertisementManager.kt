package com.obledex.app.advertisement.api

import com.obledex.app.advertisement.domain.models.AdReason
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow

interface AdvertisementManager {
    val events: Flow<Event>

    suspend fun showDebugMenu()

    /**
     * Shows a rewarded video for the given [reason] and returns the outcome.
     */
    suspend fun showRewardedVideo(
        reason: AdReason,
        onAdLoaded: suspend () -> Unit = {},
    ): Boolean

    /**
     * Checks if an ad of the given [type] has been preloaded and is ready to be shown.
     */
    suspend fun isAdPreloaded(type: Int): Boolean

    suspend fun preloadAd(type: Int)

    /**
     * Private constructor means only the nested subclasses can extend Event, so a when over it
     * needs no else branch.
     */
    sealed class Event private constructor() {
        data class Revenue(
            val valueMicros: Int,
            val currencyCode: String,
            val source: Source,
            val reason: AdReason,
            val duration: Duration,
        ) : Event()
    }

    sealed class Source private constructor() {
        object AdMob : Source()
    }

    companion object {
        /**
         * Int code for rewarded video ads, alongside the Int type parameters below.
         */
        const val REWARDED_VIDEO = 0
    }
}
