/*
 * Holds a finished match for the result acknowledgement, and whether automatic results are
 * disabled.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.core.business.game.model.Match

internal data class AcknowledgeResults(
    val result: Match,
    val autoResultsDisabled: Boolean
) : InfoText {
    override val isActorActive: Boolean get() = false
    override val isHint: Boolean get() = false
}
