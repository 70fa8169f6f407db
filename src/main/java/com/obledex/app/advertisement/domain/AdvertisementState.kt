package com.obledex.app.advertisement.domain

import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration
import com.squareup.moshi.JsonClass
import kotlin.math.max
import kotlin.math.min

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

/**
 * Adds gameUnits to the stored total, capped at 1000 × (limit for the stored active flag +
 * limitIncrease). For example, a limit of 5 with an increase of 2 caps gameUnits at 7000.
 */
internal fun GameAccounting.update(
    gameUnits: Long,
    unitLimit: AdvertisementConfiguration.UnitLimit,
    active: Boolean? = null,
    limitIncrease: Int? = null,
    ackIndex: Int? = null,
): GameAccounting {
    // The limit is only raised when the accumulated units would exceed the current limit
    val newLimitIncrease = when {
        limitIncrease == null -> this.limitIncrease
        // The check and the cap both use the stored active flag, not the incoming one, so a new
        // active value only takes effect on the next update.
        this.gameUnits + gameUnits > 1000L * (unitLimit.limit(this.active) + this.limitIncrease) -> this.limitIncrease + limitIncrease
        else -> this.limitIncrease
    }
    return copy(
        gameUnits = min(this.gameUnits + gameUnits, 1000L * (unitLimit.limit(this.active) + newLimitIncrease)),
        limitIncrease = newLimitIncrease,
        active = active ?: this.active,
        ackIndex = ackIndex ?: this.ackIndex,
    )
}

internal fun GameAccounting.update(
    actorUserId: String,
    prevState: CardAccountingState.Active,
    nextState: CardAccountingState,
    configuration: AdvertisementConfiguration,
): GameAccounting {
    // A timestamp going backwards adds zero rather than a negative amount.
    val timeDelta = max(0L, nextState.timestamp - prevState.timestamp)
    if (nextState !is CardAccountingState.Active) {
        // When leaving an active state, only elapsed time is added. The active flag, ackIndex and
        // limitIncrease stay as they were.
        return update(timeDelta, configuration.cardParameters.unitLimit)
    }
    val sameMatch = prevState.matchId == nextState.matchId
    // The limit is only raised when the user's ack index advanced within the same match. A missing
    // "moveWhileActive" key gives null, which means no raise.
    val limitIncrease = if (sameMatch && nextState.ackIndex(actorUserId) > ackIndex)
        configuration.cardParameters.increaseLimitWhen["moveWhileActive"] else null
    val active = if (sameMatch) nextState.isActive(actorUserId) else null
    val ackIndex = if (sameMatch) nextState.ackIndex(actorUserId) else null
    return update(
        gameUnits = timeDelta,
        unitLimit = configuration.cardParameters.unitLimit,
        active = active,
        limitIncrease = limitIncrease,
        ackIndex = ackIndex,
    )
}
