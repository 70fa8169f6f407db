/*
 * Sealed parent type for play-screen info states, with actor-active and hint flags.
 */
package com.obledex.app.game.gamecardv2.ui.play

internal sealed interface InfoText {
    val isActorActive: Boolean
    val isHint: Boolean
}
