/*
 * Ranks each player as -2 if it is the actor, else by its index in revengePlayers, and compares
 * the ranks.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.PlayerInput

// Puts the actor first, the others in their order in revengePlayers.
internal class ActorFirstComparator(
    private val actorUserId: String,
    private val revengePlayers: List<PlayerInput>
) : Comparator<PlayerInput> {

    override fun compare(left: PlayerInput, right: PlayerInput): Int {
        // A player missing from revengePlayers gets -1 from indexOf, so it sorts after the actor
        // but before every listed player.
        val first = if (left.userId == actorUserId) -2 else revengePlayers.indexOf(left)
        val second = if (right.userId != actorUserId) revengePlayers.indexOf(right) else -2
        return first.compareTo(second)
    }
}
