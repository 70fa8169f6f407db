/*
 * List item grouping one actor's matches for a single game package, keyed by that package.
 */
package com.obledex.app.screens.games.model

import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

/** The matches of [actorUser] for one [gamePackage]. */
data class ActorPoolMatchesItem(
  val gamePackage: GamePackage,
  val actorUser: User,
  /** [actorUser]'s title, if any. */
  val actorTitle: Title?,
  val matches: List<Match>,
) : Item {
  /**
   * Only the package id forms the key, so package "abc" gives actor_pool_matches[abc].
   */
  override val id = itemKey("actor_pool_matches[${gamePackage.id}]")
  /**
   * Requires a non-empty matches list, since first() throws on an empty one.
   */
  val timestamp = matches.first().creationDate.time

  override fun isContentTheSame(other: Item): Boolean {
    // Compares list identity, so an equal but newly built list counts as changed.
    return (other as? ActorPoolMatchesItem)?.matches === matches
  }
}
