/*
 * Wraps the player avatar in movable content with a SceneScope receiver, so one avatar instance
 * and its remembered state can move between places in the composition.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.runtime.movableContentWithReceiverOf
import com.obledex.app.core.logging.Logger
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer

private class PlayerAvatarState(
    private val logger: Logger
) {
    /**
     * Each call passes the player, its attributes and a suspend animation that runs against a
     * SharedElementTarget.
     */
    val content =
        movableContentWithReceiverOf<SceneScope, GameCardPlayer, PlayerAvatarAttributes, suspend (SharedElementTarget) -> Unit> { player, attributes, animation ->
            PlayerAvatar(
                player = player,
                attributes = attributes,
                animation = animation
            )
        }
}
