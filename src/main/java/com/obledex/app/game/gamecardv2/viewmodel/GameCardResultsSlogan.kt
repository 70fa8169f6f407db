/*
 * Picks a one-line results message for the current user after a match and fills in its
 * placeholders. The constructor works out the actor, a two-player opponent, the draw state and the
 * actor's Elo and series counts from the match and the per-index results. slogan() asks slogans()
 * for a candidate array, picks one entry at random and substitutes the tokens, falling back to a
 * generic string when no array applies. The three score helpers at the bottom classify score gaps
 * for the priority chain in slogans().
 */
package com.obledex.app.game.gamecardv2.viewmodel

import android.content.res.Resources
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.countMoves
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.game.R
import com.obledex.app.game.domain.mappers.playerName
import java.util.Random
import kotlin.math.ceil

class GameCardResultsSlogan(
    val match: Match,
    val players: List<GameCardPlayer>,
    val results: Map<Int, PlayerResult>,
    val gamePackage: GamePackage,
    val resources: Resources,
    private val actorUserId: String?,
    private val canCreateMatch: Boolean,
) {
    private val random = Random()

    /**
     * When no listed player matches actorUserId, actor is null and every actor-derived value below
     * is null or falls back to a default.
     */
    private val actor = players.firstOrNull { it.player.userId == actorUserId }
    /**
     * The opponent exists only in exactly two-player games; with more players it stays null, so
     * opponentName falls back to the generic "your opponent" string.
     */
    private val opponent = if (players.size == 2) players.firstOrNull { it.player.userId != actorUserId } else null
    private val opponentName = opponent?.let { playerName(it, resources) } ?: resources.getString(R.string.results_slogan_your_opponent)
    /**
     * True only when every match player shares one rank: ranks [1,1] give a draw, [1,2] do not. An
     * empty player list gives 0 distinct ranks and so no draw.
     */
    private val isDraw = match.players.distinctBy { it.rank }.size == 1

    /**
     * The results map is keyed by the player's index, not by userId.
     */
    private val actorGameResults = actor?.let { results[it.index] }
    private val actorEloPoints = actorGameResults?.details?.get(PlayerResult.ScoringContext.Total)?.scoring?.scores?.get(ScoringType.Elo)
    private val actorWins = actorGameResults?.details?.get(PlayerResult.ScoringContext.Series)?.scoring?.statistic?.wins
    private val allWins = actorGameResults?.details?.get(PlayerResult.ScoringContext.Series)?.scoring?.statistic?.total ?: 0

    /**
     * The text can differ between calls because the entry is chosen at random. $StreakCount$ is
     * filled from match.round, and $MaxRounds$ shows "∞" when the match has no round limit. A null
     * from slogans() reaches the elvis and returns the generic slogan instead.
     */
    fun slogan(): String {
        return slogans(opponentName)
            ?.let { it[random.nextInt(it.size)] }
            ?.replace("\$OpponentName\$", opponentName)
            ?.replace("\$StreakCount\$", numberFormat(match.round))
            ?.replace("\$MaxRounds\$", match.maxRounds?.let { numberFormat(it) } ?: "∞")
            ?.replace("\$PlayerCount\$", players.size.toString())
            ?.replace("\$GameName\$", gamePackage.name)
            ?.replace("\$ActorWins\$", numberFormat(actorWins ?: 0))
            ?.replace("\$AllWins\$", numberFormat(allWins))
            ?.replace("\$EloPoints\$", numberFormat(actorEloPoints ?: 0))
            ?.replace("\$GamePoints\$", numberFormat(actorGameResults?.score ?: 0))
            ?: return resources.getString(R.string.results_slogan_generic)
    }

    /**
     * Formats through the integer_label string resource, so how numbers are rendered is decided by
     * that resource.
     */
    private fun numberFormat(number: Int): String {
        return resources.getString(com.obledex.app.ui.foundation.R.string.integer_label, number)
    }

    /**
     * The opponentUsername argument is only used by the not-committed branch.
     */
    private fun slogans(opponentUsername: String?): Array<String>? {
        // Cooperative matches with no round limit skip every other rule.
        if (gamePackage.cooperative == true && match.maxRounds == null) {
            return resources.getStringArray(R.array.results_slogans_5)
        }

        val actorPlayer = match.players.firstOrNull { it.userId == actorUserId }
        val actorRank = actorPlayer?.rank
        val opponentUserId = opponent?.player?.userId
        val opponentHasQuit = opponent?.quit ?: false
        val opponentTimedOut = opponent?.isTimeout ?: false
        val actorHasQuit = match.isQuit(actorUserId)
        val actorTimedOut = actor?.isTimeout ?: false
        val round = match.round
        val localization = gamePackage.localization
        val actorScore = actorGameResults?.score
        val opponentScore = opponent?.let { results[it.index] }?.score
        val isMultiplayer = players.size > 2
        val actorWon = actorRank == 1
        val actorLost = actorRank == players.size
        val actorCommitted = actorPlayer?.committed ?: false
        // When total is 0, the float division 0/0 gives NaN. Every winrate > x test then fails, so
        // the winrate branches are skipped.
        val winrate = actorGameResults?.seriesScoring?.statistic?.let { it.wins.toFloat() / it.total } ?: 0f
        val totalGames = actorGameResults?.seriesScoring?.statistic?.total ?: 0
        // With no round limit, maxRounds becomes Int.MAX_VALUE, so isTournamentWin stays false.
        // One-round matches are excluded too. Example: round 5 with maxRounds 5 counts as a
        // tournament end.
        val maxRounds = match.maxRounds ?: Int.MAX_VALUE
        val isTournamentWin = match.round >= maxRounds && maxRounds > 1
        // players ordered by series wins, best first
        val standings = players.map { it.index to (results[it.index]?.seriesWins ?: 0) }
            .sortedByDescending { it.second }
        // Keeps every entry tied with the leader's win count, but only when that count is above
        // zero. Standings [(0,3),(2,3),(1,1)] give winners 0 and 2, while all-zero standings give
        // an empty list.
        val winners = standings.filter { it.second > 0 && it.second == standings[0].second }

        // Branches are checked top to bottom and the first match wins, so their order sets the
        // priority between cases.
        return when {
            // Opponent didn't commit in time scenario
            !isMultiplayer && opponent != null && !opponent.committed ->
                arrayOf(resources.getString(if (opponent.player.type != PlayerType.User) R.string.results_slogan_opponent_not_committed_ai else R.string.results_slogan_opponent_not_committed, opponentUsername))
            // tournament wins
            isTournamentWin && winners.size == 1 && actor != null && winners[0].first == actor.index -> resources.getStringArray(R.array.results_slogans_33a)
            // Every player is tied for the most series wins, so the actor shares the tournament
            // win.
            isTournamentWin && winners.size == players.size && actor != null && winners.any { it.first == actor.index } -> resources.getStringArray(R.array.results_slogans_33b)
            // sortedByDescending keeps the players' list order among equal win counts, so with
            // ties the last listed tied player counts as last.
            isTournamentWin && winners.isNotEmpty() && standings.lastOrNull()?.first == actor?.index -> resources.getStringArray(R.array.results_slogans_34)
            isTournamentWin && (actorGameResults?.seriesWins ?: 0) > 0 -> resources.getStringArray(R.array.results_slogans_35)
            isTournamentWin -> resources.getStringArray(R.array.results_slogans_36)
            // results_slogans_3: opponent timed out
            opponentTimedOut -> resources.getStringArray(R.array.results_slogans_3a)
            // results_slogans_2: opponent quit
            opponentHasQuit && match.countMoves(opponentUserId ?: "") < 3 -> resources.getStringArray(R.array.results_slogans_2a)
            // Covers an opponent quit after the opponent had made 3 or more moves. Fewer moves
            // took the branch above, which counts moves for "" when the opponent has no userId.
            opponentHasQuit -> resources.getStringArray(R.array.results_slogans_2b)
            // actor timed out
            actorTimedOut -> resources.getStringArray(R.array.results_slogans_4e)
            // results_slogans_4: actor quit
            actorHasQuit && isMultiplayer && actorCommitted -> resources.getStringArray(R.array.results_slogans_4b)
            actorHasQuit && isMultiplayer && !actorCommitted -> resources.getStringArray(R.array.results_slogans_4c)
            // A two-player quit without canCreateMatch matches none of the quit branches and falls
            // through to the result-based rules.
            actorHasQuit && canCreateMatch -> resources.getStringArray(R.array.results_slogans_4a)
            // first win
            actorWon && actorGameResults?.totalScoring?.statistic?.total == 1 -> resources.getStringArray(R.array.results_slogans_6)
            // first match
            totalGames == 1 -> resources.getStringArray(R.array.results_slogans_7)
            // streaks
            round == 10 || round == 25 -> resources.getStringArray(R.array.results_slogans_9)
            // Streak milestones need exact round equality, so round 51 gets no streak message.
            round == 50 -> resources.getStringArray(R.array.results_slogans_11)
            round == 100 -> resources.getStringArray(R.array.results_slogans_12)
            round == 250 -> resources.getStringArray(R.array.results_slogans_13)
            // slogans when same points or very low points
            isDraw -> resources.getStringArray(R.array.results_slogans_17)
            // In multiplayer the opponent score is null and is treated as 0. A positive actor
            // score can never be within ceil(0) = 0 of it, so this branch never fires there.
            actorWon && narrowVictory(actorScore, opponentScore) -> resources.getStringArray(R.array.results_slogans_19)
            actorLost && narrowDefeat(actorScore, opponentScore) -> resources.getStringArray(R.array.results_slogans_20)
            actorWon && exceptionalVictory(actorScore, opponentScore) -> resources.getStringArray(R.array.results_slogans_21)
            // A null opponent score is not equal to 0, so multiplayer games skip this branch.
            actorWon && opponentScore == 0 -> resources.getStringArray(R.array.results_slogans_22)
            // slogans when no points and game specific messages
            !isDraw && actorWon && localization?.winnerSlogans != null -> localization.winnerSlogans?.toTypedArray()
                ?: resources.getStringArray(R.array.results_slogans_23b)

            // More than one player ranked first in a multiplayer match means the actor shares the
            // win.
            actorWon && isMultiplayer && match.players.count { it.rank == 1 } > 1 -> resources.getStringArray(R.array.results_slogans_23c)

            actorWon -> resources.getStringArray(R.array.results_slogans_23b)

            // slogans when actor lost
            actorLost && round > 3 && actorGameResults?.seriesScoring?.statistic?.wins == 0 -> resources.getStringArray(R.array.results_slogans_25)
            actorLost && round > 5 && actorGameResults?.seriesScoring?.statistic?.losses == 1 -> resources.getStringArray(R.array.results_slogans_26)
            // The winrate bands are checked from high to low, so a 0.8 winrate lands in 27 and
            // never reaches 28.
            actorLost && round > 10 && winrate > 0.75f -> resources.getStringArray(R.array.results_slogans_27)
            actorLost && round > 10 && winrate > 0.5f -> resources.getStringArray(R.array.results_slogans_28)
            actorLost && round > 10 && winrate > 0.25f -> resources.getStringArray(R.array.results_slogans_29)
            // actor on a 2nd place
            isMultiplayer && actorRank == 2 -> resources.getStringArray(R.array.results_slogans_31b)
            // Third place gets its own message only when there are at least four players, because
            // in a three-player game third is last.
            isMultiplayer && actorRank == 3 && players.size > 3 -> resources.getStringArray(R.array.results_slogans_31c)
            // actor is last in a multiplayer match
            actorLost && isMultiplayer && actorRank == players.size -> resources.getStringArray(R.array.results_slogans_31d)

            // The result is null when the actor neither won nor lost and no earlier branch
            // matched, for example a middle rank in a match of four players.
            actorLost -> localization?.loserSlogans?.toTypedArray() ?: resources.getStringArray(R.array.results_slogans_31a)
            else -> null
        }
    }

    /**
     * Counts as narrow when the actor leads by at most 5% of the opponent's score, rounded up.
     * Example: 103 against 100 gives a gap of 3, which is within ceil(5.0) = 5, so this returns
     * true. Null scores count as 0.
     */
    private fun narrowVictory(actorGamepoints: Int?, opponentGamepoints: Int?): Boolean {
        val actor = actorGamepoints?.toFloat() ?: 0f
        val opponent = opponentGamepoints?.toFloat() ?: 0f
        return if (actor > opponent) {
            actor - opponent <= ceil(opponent * 0.05)
        } else {
            false
        }
    }

    /**
     * The mirror of narrowVictory: a score of 96 against 100 trails by 4, within the limit of 5,
     * so this returns true.
     */
    private fun narrowDefeat(actorGamepoints: Int?, opponentGamepoints: Int?): Boolean {
        val actor = actorGamepoints?.toFloat() ?: 0f
        val opponent = opponentGamepoints?.toFloat() ?: 0f
        return if (actor < opponent) {
            opponent - actor <= ceil(opponent * 0.05)
        } else {
            false
        }
    }

    /**
     * Needs more than 3 points and more than double the opponent's score. Example: 9 against 4
     * gives true, while 8 against 4 gives false.
     */
    private fun exceptionalVictory(actorGamepoints: Int?, opponentGamepoints: Int?): Boolean {
        return if (actorGamepoints == null || opponentGamepoints == null) false
            else actorGamepoints > 3 && actorGamepoints > opponentGamepoints * 2
    }
}
