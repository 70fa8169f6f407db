/*
 * A bare card model holding just a screen name, which its toString prints.
 */
package com.obledex.app.game.domain.models

import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.screen.ScreenName

class GameCardScreen(
  override val screenName: ScreenName,
) : CardModel {

  override fun toString(): String {
    return "GameCardScreen(screenName=$screenName)"
  }
}
