/*
 * Gives timeout when the receiver is true and minus one second otherwise. For example,
 * false.durationOrDefault(5.seconds) gives -1s.
 */
package com.obledex.app.game.impl

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal suspend fun Boolean.durationOrDefault(timeout: Duration): Duration {
    return timeout.takeIf {
        this
    } ?: (-1).toDuration(DurationUnit.SECONDS)
}
