/*
 * Turns successive jewel counts into Compose state holding the gain since the last change, plus
 * the layout coordinates the jewels start from.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.layout.LayoutCoordinates
import kotlin.math.max

internal class DailyJewelsUiState {
    val jewelsOrigin = mutableStateOf<LayoutCoordinates?>(null)

    val currentJewels = mutableStateOf(-1)
    val jewels = mutableStateOf(0)

    fun updateJewels(jewels: Int) {
        if (currentJewels.value == jewels) {
            return
        }

        if (currentJewels.value == -1) {
            currentJewels.value = jewels
            return
        }

        // For example, 10 then 15 gives 5, while 15 then 12 gives 0, because drops clamp to zero.
        this.jewels.value = max(jewels - currentJewels.value, 0)

        currentJewels.value = jewels
    }
}
