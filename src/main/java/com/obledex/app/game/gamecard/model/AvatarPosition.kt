/*
 * Pairs an avatar index with an x position and placement mode, which defaults to IDEAL when
 * omitted.
 */
package com.obledex.app.game.gamecard.model

data class AvatarPosition(
    val index: Int,
    val xPosition: Int,
    val positionMode: AvatarPositionMode = AvatarPositionMode.IDEAL
)
