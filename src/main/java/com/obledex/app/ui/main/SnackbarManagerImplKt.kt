package com.obledex.app.ui.main

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Convert [Int] milliseconds to [Duration]
 */
internal fun Int.asDuration() = this.toDuration(DurationUnit.MILLISECONDS)
