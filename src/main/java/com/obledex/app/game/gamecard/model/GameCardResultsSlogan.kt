/*
 * Picks one sentence for the acting player's results screen after a match and fills in its
 * placeholders. The constructor works out the actor, the opponent, the draw flag and win and Elo
 * totals from the match, the player list and the results map. slogan() asks slogans() for a
 * candidate array, draws one entry at random and replaces each $Token$ with a value formatted
 * through the integer_label string resource. slogans() is an ordered when chain in which the first
 * matching case wins, so the order of its cases decides which message a player sees; when nothing
 * matches, the generic slogan is used.
 */
package com.obledex.app.game.gamecard.model

import android.content.res.Resources
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.countMoves
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GameJson
import com.obledex.app.core.business.gamepackage.api.localization
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardState
import java.util.Locale
import java.util.Random
import kotlin.math.ceil

/**
 * results is keyed by GameCardPlayer.index, not by user id, so every lookup below goes through
 * actor.index or opponent.index.
 */
class GameCardResultsSlogan(
    val match: Match,
    val players: List<GameCardPlayer>,
    val results: Map<Int, GameCardState.PlayerResult>,
    val gameJson: GameJson,
    val gamePackage: GamePackage,
    val resources: Resources,
    private val actorUserId: String?,
    private val canCreateMatch: Boolean,
) {
    /**
     * Unseeded, so repeated slogan() calls on one instance can return different entries from the
     * same array.
     */
    private val random = Random()

    /**
     * Construction throws IllegalStateException when no player's userId equals actorUserId, so
     * players is never empty after this line.
     */
    private val actor: GameCardPlayer = players.firstOrNull { it.userId == actorUserId } ?: throw IllegalStateException()
    /**
     * An opponent exists only in two-player matches; for any other player count it is null, which
     * makes opponentScore null and every opponent check in slogans() false.
     */
    private val opponent: GameCardPlayer? = if (players.size == 2) players.firstOrNull { it.userId != actorUserId } else null

    private val opponentName = opponent?.username ?: resources.getString(R.string.results_slogan_your_opponent)
    /**
     * A draw means all match players share one rank; a single-player match therefore also counts
     * as a draw.
     */
    private val isDraw = match.players.distinctBy { it.rank }.size == 1

    private val actorGameResults = results[actor.index]
    /**
     * Elo points come from the Total scoring context, while both win counts below come from the
     * Series context.
     */
    private val actorEloPoints = actorGameResults?.details?.get(GameCardState.PlayerResult.ScoringContext.Total)?.scoring?.scores?.get(ScoringType.Elo)
    private val actorWins = actorGameResults?.details?.get(GameCardState.PlayerResult.ScoringContext.Series)?.scoring?.statistic?.wins
    /**
     * Sums series wins over every results entry, counting a missing entry as 0.
     */
    private val allWins = results.values.sumOf { it.details?.get(GameCardState.PlayerResult.ScoringContext.Series)?.scoring?.statistic?.wins ?: 0 }

    /**
     * If slogans() returns null, the whole chain short-circuits to the generic string. $MaxRounds$
     * becomes ∞ when the match has no round limit, and for round 7, $StreakCount$ becomes
     * integer_label formatted with 7.
     */
    fun slogan(): String =
        slogans()
            ?.let { it[random.nextInt(it.size)] }
            ?.replace("\$OpponentName\$", opponentName)
            ?.replace("\$StreakCount\$", numberFormat(match.round))
            ?.replace("\$MaxRounds\$", match.maxRounds?.let { numberFormat(it) } ?: "∞")
            ?.replace("\$PlayerCount\$", players.size.toString())
            ?.replace("\$GameName\$", gamePackage.name)
            ?.replace("\$ActorWins\$", numberFormat(actorWins ?: 0))
            ?.replace("\$AllWins\$", numberFormat(allWins))
            ?.replace("\$EloPoints\$", numberFormat(actorEloPoints ?: 0))
            ?.replace("\$GamePoints\$", numberFormat(results[actor.index]?.score ?: 0))
            ?: resources.getString(R.string.results_slogan_generic)

    private fun numberFormat(number: Int): String = resources.getString(R.string.integer_label, number)

    private fun slogans(): Array<String>? {
        // Cooperative games without a round limit return here, before any ranking, quit or score
        // check.
        if (gameJson.cooperative == true && match.maxRounds == null) {
            return R.array.results_slogans_5.let { resources.getStringArray(it) }
        }

        // Rank comes from match.players rather than the GameCardPlayer list; if the actor is
        // missing there, isWinner and isLoser are both false.
        val actorRank = match.players.firstOrNull { it.userId == actorUserId }?.rank
        val opponentUserId = opponent?.userId

        val wasOpponentQuit = opponent?.let { match.isQuit(opponent.userId) } == true
        val wasOpponentTimeout = opponent?.isTimeout ?: false
        val wasActorQuit = match.isQuit(actorUserId)
        val isActorTimeout = actor.isTimeout

        val round = match.round
        val locale = Locale.getDefault()
        val gameLocalization = gameJson.localization(locale)
        val actorScore = results[actor.index]?.score
        val opponentScore = opponent?.let { results[it.index] }?.score

        // Loser means last place: rank 2 of 2, but only rank 4 of 4. In a one-player match, rank 1
        // makes the actor both winner and loser.
        val isLoser = actorRank == players.size
        val isWinner = actorRank == 1

        val isActorCommitted = match.players.firstOrNull { it.userId == actorUserId }?.committed ?: false
        val isMultiplayer = players.size > 2

        // Wins divided by total, e.g. 6 of 8 gives 0.75, which fails the > 0.75 test below and
        // lands in the 0.5 tier. With 0 wins and 0 total the result is NaN, which fails every
        // winRate comparison.
        val winRate = actorGameResults?.seriesScoring?.statistic?.let { statistic -> statistic.wins.toFloat() / statistic.total }
            ?: 0f

        val seriesTotal = actorGameResults?.seriesScoring?.statistic?.total ?: 0
        // A missing limit becomes Int.MAX_VALUE, so isMaxRound is true only when a real limit is
        // reached. With a limit of 1 it is never true, so single-round matches skip the series-end
        // cases. Example: limit 5 and round 5 give true.
        val maxRounds = match.maxRounds ?: Int.MAX_VALUE
        val isMaxRound = match.round >= maxRounds && maxRounds > 1

        val scoringType = gamePackage.ranking?.scoringType

        // Each player's series value is their score for the ranking scoring type, else their
        // series wins, else 0, sorted highest first; the sort is stable, so ties keep player-list
        // order. Example: values 3, 5, 5 for indices 0, 1, 2 sort to (1,5), (2,5), (0,3), and
        // ranking becomes [1, 2].
        val sortedRanking = players
            .map { player -> player.index to (results[player.index]?.seriesScoring?.scores?.get(scoringType) ?: results[player.index]?.seriesWins ?: 0 ) }
            .sortedByDescending { (_, wins) -> wins }
        // Indices of the players sharing the best series result
        val ranking = sortedRanking
            .let { ranking -> ranking to ranking.first().second }
            .let { (ranking, bestWins) -> ranking.mapIndexedNotNull { _, (playerIndex, wins) -> playerIndex.takeIf { wins == bestWins } } }

        // Case order: uncommitted opponent, series end, opponent timeout or quit, actor timeout or
        // quit, first win or first series game, round milestones, draw, score margins, winner,
        // loser tiers, then multiplayer placings.
        return when {
            // These two cases return one formatted sentence instead of a resource array; an
            // opponent of any type other than User gets the AI wording.
            players.size == 2 && opponent?.committed == false && opponent.type != PlayerType.User ->
                arrayOf(resources.getString(R.string.results_slogan_opponent_not_committed_ai, opponent.username))
            players.size == 2 && opponent?.committed == false ->
                arrayOf(resources.getString(R.string.results_slogan_opponent_not_committed, opponent.username))
            // At series end: 33a for the sole leader, 33b for a shared lead, 34 for last in
            // sortedRanking, 35 for at least one series win, 36 otherwise.
            isMaxRound && ranking.count() == 1 && ranking.firstOrNull { it == actor.index } != null ->
                R.array.results_slogans_33a.let { resources.getStringArray(it) }
            isMaxRound && ranking.count() > 1 && ranking.firstOrNull { it == actor.index } != null ->
                R.array.results_slogans_33b.let { resources.getStringArray(it) }
            isMaxRound && sortedRanking.lastOrNull()?.first == actor.index ->
                R.array.results_slogans_34.let { resources.getStringArray(it) }
            isMaxRound && (results[actor.index]?.seriesWins ?: 0) > 0 ->
                R.array.results_slogans_35.let { resources.getStringArray(it) }
            isMaxRound ->
                R.array.results_slogans_36.let { resources.getStringArray(it) }
            wasOpponentTimeout ->
                R.array.results_slogans_3a.let { resources.getStringArray(it) }
            // An opponent who quit after fewer than 3 of their own moves gets a different set from
            // a later quit.
            wasOpponentQuit && match.countMoves(opponentUserId ?: "") < 3 ->
                R.array.results_slogans_2a.let { resources.getStringArray(it) }
            wasOpponentQuit ->
                R.array.results_slogans_2b.let { resources.getStringArray(it) }
            isActorTimeout ->
                R.array.results_slogans_4e.let { resources.getStringArray(it) }
            // In multiplayer, a quitting actor gets 4b or 4c depending on commitment; in a
            // two-player match, only with canCreateMatch, otherwise later cases decide.
            wasActorQuit && isMultiplayer && isActorCommitted ->
                R.array.results_slogans_4b.let { resources.getStringArray(it) }
            wasActorQuit && isMultiplayer && !isActorCommitted ->
                R.array.results_slogans_4c.let { resources.getStringArray(it) }
            wasActorQuit && canCreateMatch ->
                R.array.results_slogans_4a.let { resources.getStringArray(it) }
            // First win counted in the Total context, followed by the first game of the series.
            isWinner && actorGameResults?.totalScoring?.statistic?.total == 1 ->
                R.array.results_slogans_6.let { resources.getStringArray(it) }
            seriesTotal == 1 ->
                R.array.results_slogans_7.let { resources.getStringArray(it) }
            // Only these exact rounds count as milestones; any other round passes on.
            round == 10 || round == 25 ->
                R.array.results_slogans_9.let { resources.getStringArray(it) }
            round == 50 ->
                R.array.results_slogans_11.let { resources.getStringArray(it) }
            round == 100 ->
            R.array.results_slogans_12.let { resources.getStringArray(it) }
                round == 250 ->
                    R.array.results_slogans_13.let { resources.getStringArray(it) }
            isDraw ->
                R.array.results_slogans_17.let { resources.getStringArray(it) }
            // The narrow margins are checked before exceptionalVictory, and both come before the
            // zero-score case, so 4 vs 0 resolves to 21 and not 22.
            isWinner && narrowVictory(actorScore, opponentScore) ->
                R.array.results_slogans_19.let { resources.getStringArray(it) }
            isLoser && narrowDefeat(actorScore, opponentScore) ->
                R.array.results_slogans_20.let { resources.getStringArray(it) }
            isWinner && exceptionalVictory(actorScore, opponentScore) ->
            R.array.results_slogans_21.let { resources.getStringArray(it) }
            isWinner && opponentScore == 0 ->
                R.array.results_slogans_22.let { resources.getStringArray(it) }
            // Game-specific winner slogans from the localized game JSON replace the built-in set
            // when present; isDraw is already false here because of the earlier case.
            !isDraw && isWinner && gameLocalization?.winnerSlogans != null ->
                gameLocalization?.winnerSlogans?.toTypedArray()
                        ?: R.array.results_slogans_23b.let { resources.getStringArray(it) }
            // Shared first place among more than two players.
            isWinner && isMultiplayer && match.players.count { it.rank == 1 } > 1 ->
                R.array.results_slogans_23c.let { resources.getStringArray(it) }
            isWinner ->
                R.array.results_slogans_23b.let { resources.getStringArray(it) }
            // Loser tiers: no series wins after round 3, a single series loss after round 5, then
            // win rate above 0.75, 0.5 or 0.25 after round 10.
            isLoser && round > 3 && actorGameResults?.seriesScoring?.statistic?.wins == 0 ->
                R.array.results_slogans_25.let { resources.getStringArray(it) }
            isLoser && round > 5 && actorGameResults?.seriesScoring?.statistic?.losses == 1 ->
                R.array.results_slogans_26.let { resources.getStringArray(it) }
            isLoser && round > 10 && winRate > 0.75f ->
                R.array.results_slogans_27.let { resources.getStringArray(it) }
            isLoser && round > 10 && winRate > 0.5f ->
                R.array.results_slogans_28.let { resources.getStringArray(it) }
            isLoser && round > 10 && winRate > 0.25f ->
                R.array.results_slogans_29.let { resources.getStringArray(it) }
            isMultiplayer && actorRank == 2 ->
                R.array.results_slogans_31b.let { resources.getStringArray(it) }
            // Rank 3 needs at least four players, since with three it is last place and goes to
            // 31d.
            isMultiplayer && actorRank == 3 && players.size > 3 ->
                R.array.results_slogans_31c.let { resources.getStringArray(it) }
            isLoser && isMultiplayer && actorRank == players.size ->
                R.array.results_slogans_31d.let { resources.getStringArray(it) }
            isLoser ->
                gameLocalization?.loserSlogans?.toTypedArray()
                        ?: R.array.results_slogans_31a.let { resources.getStringArray(it) }
            else -> null
        }
    }

    /**
     * A win by at most 5% of the opponent's score, rounded up: opponent 40 gives ceil(2.0) = 2, so
     * 42 qualifies and 43 does not. An opponent score of 0 gives a threshold of 0, so this is
     * never true then.
     */
    private fun narrowVictory(actorGamepoints: Int?, opponentGamepoints: Int?): Boolean =
        with((actorGamepoints ?: 0).toFloat()) {
            val opponentGamepoints = (opponentGamepoints ?: 0).toFloat()
            this > opponentGamepoints && (this - opponentGamepoints <= ceil(opponentGamepoints * 0.05))
        }

    /**
     * Mirror of narrowVictory: 38 against 40 is a narrow defeat.
     */
    private fun narrowDefeat(actorGamepoints: Int?, opponentGamepoints: Int?): Boolean =
        with((actorGamepoints ?: 0).toFloat()) {
            val opponentGamepoints = (opponentGamepoints ?: 0).toFloat()
            this < opponentGamepoints && (opponentGamepoints - this <= ceil(opponentGamepoints * 0.05))
        }

    /**
     * The actor needs more than 3 points and more than twice the opponent's score: 9 vs 4
     * qualifies, 8 vs 4 does not, and null on either side gives false.
     */
    private fun exceptionalVictory(actorGamepoints: Int?, opponentGamepoints: Int?): Boolean =
        actorGamepoints != null && opponentGamepoints != null && actorGamepoints > 3 && actorGamepoints > (opponentGamepoints * 2)

    /**
     * Matches the scoring name "elo" case-insensitively and requires more than 7 Elo points.
     */
    private fun isEloPointsWin(): Boolean =
        gameJson.scoring?.lowercase(Locale.getDefault()) == "elo" && (actorEloPoints ?: 0) > 7
}
