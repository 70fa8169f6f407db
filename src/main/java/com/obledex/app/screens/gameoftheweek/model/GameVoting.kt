/*
 * Wraps a game package and its vote results as a list item keyed by the package id.
 */
package com.obledex.app.screens.gameoftheweek.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.PackageJson
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

data class GameVoting(
    val gamePackage: GamePackage,
    val packageJson: PackageJson,
    val placing: Int? = null,
    val votes: Int? = null,
    val actorVoted: Boolean? = null,
) : Item {

    override val id: ItemKey = itemKey("game_voting[${gamePackage.id}]")

    override fun isContentTheSame(other: Item): Boolean {
        // Only votes and actorVoted are compared, so an item whose sole change is its placing,
        // packageJson or gamePackage counts as unchanged.
        val otherItem = other as? GameVoting ?: return false
        return otherItem.votes == votes
            && otherItem.actorVoted == actorVoted
    }
}
