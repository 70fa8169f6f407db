package com.obledex.app.screens.games.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

/** One entry of the game slot list, keyed by its [index]. */
sealed class GameSlotItem: Item {
  /**
   * Every id embeds the index, so the same content at another index gets a different key.
   */
  abstract val index: Int

  /** The "all games" tile; [actorIsPremium] tells whether the actor is premium. */
  data class AllGames(override val index: Int, val actorIsPremium: Boolean): GameSlotItem() {
    /**
     * The premium flag is not part of the key, so toggling it keeps the same item id.
     */
    override val id = itemKey("game_slot_all_games[$index]")
  }

  data class Premium(override val index: Int): GameSlotItem() {
    override val id = itemKey("game_slot_premium[$index]")
  }

  /** A slot holding a saved game package. */
  data class Bookmark(
    override val index: Int,
    val gamePackage: GamePackage,
  ): GameSlotItem() {
    override val id = itemKey("game_slot_bookmark[$index]")

    override fun isContentTheSame(other: Item): Boolean {
      // Only the package id is compared, so other changes to the same package are not treated as
      // content changes.
      return (other as? Bookmark)?.gamePackage?.id == gamePackage.id
    }
  }

  data class Add(override val index: Int): GameSlotItem() {
    override val id = itemKey("game_slot_add[$index]")
  }

  data class Empty(override val index: Int): GameSlotItem() {
    override val id = itemKey("game_slot_empty[$index]")
  }
}
