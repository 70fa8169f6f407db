/*
 * Extension properties that read status off a game card player; each gives false or null unless
 * its player input is a Player.
 */
@file:JvmName("GameCardPlayerKt")

package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType

import java.util.Date

val GameCardPlayer.isTimeout: Boolean
    get() = (player as? Player)?.timeout ?: false

val GameCardPlayer.quit: Boolean
    get() = (player as? Player)?.quit ?: false

val GameCardPlayer.committed: Boolean
    get() = (player as? Player)?.committed ?: false

/**
 * A deadline is returned only when the Player has one, has committed, has not quit and is not of
 * type Random.
 */
val GameCardPlayer.timeoutDate: Date?
    get() {
        return (player as? Player)
            ?.takeUnless { it.timeoutDate == null || it.type == PlayerType.Random || it.quit || !it.committed }
            ?.timeoutDate
    }
