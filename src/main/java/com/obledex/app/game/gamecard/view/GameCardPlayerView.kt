package com.obledex.app.game.gamecard.view

import com.obledex.app.core.business.user.OnlineStatus

/**
 * Only the subtype is compared, so two statuses of the same class with different data count as the
 * same. Two nulls match.
 */
private fun OnlineStatus?.isStateTheSame(other: OnlineStatus?) = when {
    this == null && other == null -> true
    this == null || other == null -> false
    else -> this::class == other::class
}
