/*
 * Shows the player introduction through a new DebugGameHelper instance.
 */
package com.obledex.app.application

import com.obledex.app.game.impl.DebugGameHelper

internal class ShowDebugPlayerIntroduction {
    suspend operator fun invoke() {
        DebugGameHelper().showPlayerIntroduction()
    }
}
