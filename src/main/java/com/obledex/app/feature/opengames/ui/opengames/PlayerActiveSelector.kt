/*
 * Sort key: true only if player is a Player with active true; anything else gives false, sorting
 * first.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.game.model.Player
import com.obledex.app.feature.opengames.model.OpenGameItem.PlayerData

internal data object PlayerActiveSelector : (PlayerData) -> Comparable<*> {
  override fun invoke(it: PlayerData): Comparable<*> {
    return it.player.let { it as? Player }?.active == true
  }
}
