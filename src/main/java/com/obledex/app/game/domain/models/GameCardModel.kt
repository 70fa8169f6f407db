/*
 * Wraps a list of cards for one game context as a card container. It passes removability checks
 * and stack-removal notices to callbacks supplied by its owner.
 */
package com.obledex.app.game.domain.models

import com.obledex.app.core.business.cardstack.CardContainerModel
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.id
import com.obledex.app.core.components.screen.ScreenName

class GameCardModel(
  val gameContext: GameContext,
  override val cards: List<CardModel>,
  override val defaultCard: Int,
  private val onRemovedFromStack: (GameCardModel) -> Unit,
) : CardContainerModel {

  var isRemovable: ((Boolean) -> Boolean)? = null
  var isError: () -> Boolean = { false }

  override fun onBackPressed(): Boolean {
    return super.onBackPressed()
  }

  override fun isRemovable(onTopCardDown: Boolean): Boolean {
    // If the isRemovable callback is unset, the card counts as not removable and this returns
    // false.
    return isRemovable?.invoke(onTopCardDown) ?: false
  }

  override fun onRemovedFromStack() {
    onRemovedFromStack.invoke(this)
  }

  /**
   * Read once at construction, so defaultCard must index into cards or the constructor throws.
   */
  override val screenName: ScreenName = cards[defaultCard].screenName

  override fun toString(): String {
    return gameContext.currentMatchContext.id
  }
}
