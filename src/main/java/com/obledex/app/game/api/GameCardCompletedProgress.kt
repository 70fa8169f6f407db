/*
 * Holds display data for a completed progress card: a fixed 75% label and matching 0 to 0.75
 * range, plus a multiplier label that only winners get.
 */
package com.obledex.app.game.api

import com.obledex.app.core.business.gamepackage.data.entities.ProgressDescription
import com.obledex.app.core.utils.Range

class GameCardCompletedProgress(
    val description: ProgressDescription,
    winner: Boolean = false,
) {
    var color: Int = 0
        private set
    var iconUri: String? = null
        private set

    val progressRange: Range<Float> = Range(0f, 0.75f)

    val progress: String
    val winfactor: String?

    init {
        progress = "75%"
        // Example: a winner with winfactor 3 gets "x3"; winfactor 1 or a non-winner gets null.
        winfactor = if (winner && description.winfactor > 1) {
            "x" + description.winfactor
        } else {
            null
        }
    }
}
