/*
 * Chooses one ButtonsSelector variant, which decides the buttons offered once a match is shown.
 * The companion valueOf reads the actor, the match, any revenge match, the group and a creating
 * flag, and returns null when there is no MatchStartable. Its when checks cases in a fixed order
 * and the first true case wins, so reordering branches changes the result. Every variant keeps the
 * MatchStartable it was built from.
 */
package com.obledex.app.game.gamecardv2.ui.results

import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.actorSurrenderedBeforeCommitted
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.isMember
import com.obledex.app.core.business.user.User
import kotlin.random.Random

sealed class ButtonsSelector {
    abstract val matchStartable: MatchStartable

    /**
     * groupKey is set only when the actor is a member of the group, and is null otherwise.
     */
    data class MaxRoundsReached(
        override val matchStartable: MatchStartable,
        val maxRounds: Int,
        val groupKey: Group.Key?
    ) : ButtonsSelector()
    /**
     * maxRounds is copied from the match and may be null.
     */
    data class Default(
        override val matchStartable: MatchStartable,
        val maxRounds: Int?
    ) : ButtonsSelector()
    data class Training(override val matchStartable: MatchStartable) : ButtonsSelector()
    data class CreatingMatch(override val matchStartable: MatchStartable) : ButtonsSelector()
    data class CloseGame(override val matchStartable: MatchStartable) : ButtonsSelector()

    companion object {
        fun valueOf(
            actorUser: User,
            matchStartable: MatchStartable?,
            match: MatchInput,
            revengeMatch: MatchInput?,
            group: Group?,
            isCreatingMatch: Boolean
        ): ButtonsSelector? {
            if (matchStartable == null) return null

            // Only a Match can report a surrender, so any other MatchInput counts as not
            // surrendered.
            val isPlayerSurrendered = ((match as? Match)?.actorSurrenderedBeforeCommitted(actorUser.userId) ?: false)
            // An AI player with an npcId marks a versus-AI match; an AI player without one leads
            // to Training further down.
            val isVersusAiMatch = match.players.any { it.type == PlayerType.AI && it.npcId != null }
            val maxRounds = match.maxRounds

            return when {
                isCreatingMatch -> ButtonsSelector.CreatingMatch(matchStartable = matchStartable)

                // This is an equality test, so with maxRounds 10, round 10 gives MaxRoundsReached
                // but round 11 falls through.
                maxRounds != null && match.round == maxRounds -> {
                    ButtonsSelector.MaxRoundsReached(
                        matchStartable = matchStartable,
                        maxRounds = maxRounds,
                        groupKey = group?.takeIf { group.isMember(actorUser.userId) }?.key
                    )
                }

                // Checked before surrender and revenge, so this still gives Training when a
                // revenge match exists.
                match.players.any { it.type == PlayerType.AI && it.npcId == null } -> ButtonsSelector.Training(matchStartable = matchStartable)

                // With a revenge match, a surrendered actor gets Default from the next branch
                // instead.
                isPlayerSurrendered && revengeMatch == null -> ButtonsSelector.CloseGame(matchStartable = matchStartable)

                revengeMatch != null -> ButtonsSelector.Default(matchStartable = matchStartable, maxRounds = maxRounds) // revenge matches

                // These MatchStartable states close the game only when there is no revenge match.
                matchStartable is MatchStartable.SeriesEnded -> ButtonsSelector.CloseGame(matchStartable = matchStartable)

                matchStartable is MatchStartable.NotEnoughPlayers -> ButtonsSelector.CloseGame(matchStartable = matchStartable)
                matchStartable is MatchStartable.InvalidOpponent -> ButtonsSelector.CloseGame(matchStartable = matchStartable)
                matchStartable is MatchStartable.GameEnded -> ButtonsSelector.CloseGame(matchStartable = matchStartable)
                matchStartable is MatchStartable.GameIsPreview -> ButtonsSelector.CloseGame(matchStartable = matchStartable)
                matchStartable is MatchStartable.GameNotExistent -> ButtonsSelector.CloseGame(matchStartable = matchStartable)

                // From round 5 on, a versus-AI match gets CloseGame on about half of calls, so
                // repeated calls may differ; round 4 always reaches Default.
                match.round >= 5 && isVersusAiMatch && Random.nextBoolean() -> { // Show only 50% of the time the random Player
                    ButtonsSelector.CloseGame(matchStartable = matchStartable)
                }

                else -> ButtonsSelector.Default(matchStartable = matchStartable, maxRounds = maxRounds)
            }
        }
    }
}
