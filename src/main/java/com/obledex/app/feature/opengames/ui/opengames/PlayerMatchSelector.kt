/*
 * Sort key: true when the entry's player is the given instance, by identity not equality; false
 * sorts first.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.feature.opengames.model.OpenGameItem.PlayerData

internal class PlayerMatchSelector(private val player: PlayerInput) : (PlayerData) -> Comparable<*> {
  override fun invoke(it: PlayerData): Comparable<*> {
    return it.player === player
  }
}
