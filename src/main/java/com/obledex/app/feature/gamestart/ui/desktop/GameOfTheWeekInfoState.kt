/*
 * Produces a counter that rises by one every five seconds while the producer coroutine stays
 * active.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.seconds

internal suspend fun ProduceStateScope<Int>.gameOfTheWeekInfoState() {
    while (isActive) {
        delay(5.seconds)
        value += 1
    }
}
