package com.obledex.app.advertisement.domain

import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration
import kotlin.math.max
import kotlin.math.min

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
