/*
 * Immutable snapshot of pool match notification state: the current notification and its time,
 * known matches, dismissed keys, next timeout.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch

data class PoolMatchNotificationsState(
    val poolMatch: PoolMatchNotification? = null,
    val poolMatchTime: Long = 0L,

    val poolMatches: List<PlayablePoolMatch> = emptyList(),
    val dismissed: Set<String> = emptySet(),

    val nextTimeout: Long = 0L,
)
