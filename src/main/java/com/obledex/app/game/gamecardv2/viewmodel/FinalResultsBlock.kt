/*
 * Builds the end-of-match summary for the results screen from a user and game-of-the-week pair,
 * then waits for the following match. The invoke method reads the view model's current state and
 * reuses a slogan already held there. It computes revenge options, the win/loss percentage, the AI
 * rematch cost and the group, and writes them all in one state update marked final. It then
 * suspends until the match context supplies a next match and stores that match in a second update.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.group.getGroup
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Calculates final data for it to be added to the state.
 * 1. Final player results
 * 2. Slogan.
 * 3. Can start match.
 * 4. Can start match cost.
 * 5. The start match cost for AI revenge.
 * 6. Have the final data determined, this flag is used to avoid recalculation of
 * the final data.
 * Afterwards waits for the next match and puts it into the state.
 */
internal class FinalResultsBlock(
    private val model: ResultsViewModel,
    private val scope: CoroutineScope
) : suspend (Pair<User, GameOfTheWeek>) -> Unit {
    override suspend fun invoke(input: Pair<User, GameOfTheWeek>) {
        val user = input.first
        model.logger.debug(marker = model.marker) { "creating final results" }
        val revengePlayers = model.createRevengePlayers(user, model.matchContext)
        val state = model.state.value
        // Stored results are reused only when finalResults is already true; results without that
        // flag, such as the initial ones, are rebuilt here.
        val finalPlayerResults = state.playerResults?.takeIf { state.finalResults }
            ?: model.createPlayerResults(user, model.matchContext, model.result, false)
        val slogan = state.slogan ?: GameCardResultsSlogan(
            match = model.result,
            players = model.players,
            results = finalPlayerResults,
            gamePackage = model.matchContext.gamePackage,
            resources = model.context.resources,
            actorUserId = user.userId,
            canCreateMatch = (revengePlayers.matchStartable is MatchStartable.True
                    && revengePlayers.players != null)
        ).slogan()
        // The win/loss percentage is computed only for exactly two players; any other player count
        // leaves it null.
        val wltPercentage = if (model.result.players.size == 2) {
            model.wltPercentage(finalPlayerResults)
        } else {
            null
        }
        val startMatchCost = run {
            // Only an AI player without an npcId gets a rematch cost, priced for the next round
            // against a random opponent; otherwise the cost stays null.
            val aiPlayer = model.result.players.find {
                it.type == PlayerType.AI && it.npcId == null
            }
            if (aiPlayer == null) {
                null
            } else {
                model.startMatchCost.invoke(
                    user = user,
                    gamePackage = model.matchContext.gamePackage,
                    round = model.matchContext.round + 1,
                    playerInputs = PlayerInput.randomOpponent
                )
            }
        }
        // A failed group lookup yields a null group instead of aborting the final update.
        val group = scope.runCatching {
            model.result.groupKey?.let { model.groupManager.getGroup(it) }
        }.getOrNull()
        model.logger.debug(marker = model.marker) { "created final results; wlt=$wltPercentage" }
        // Setting finalResults true in this same update lets a later invocation reuse these player
        // results.
        model.updateState {
            copy(
                playerResults = finalPlayerResults,
                slogan = slogan,
                wltPercentage = wltPercentage,
                canStartMatch = revengePlayers.matchStartable,
                revengePlayers = revengePlayers.players,
                startMatchCost = revengePlayers.cost,
                startMatchCostAi = startMatchCost,
                group = group,
                finalResults = true
            )
        }
        // Suspends until nextMatch emits a non-null value; only that first value is stored.
        val nextMatch = model.matchContext.nextMatch.filterNotNull().first()
        model.updateState { copy(nextMatch = nextMatch) }
    }
}
