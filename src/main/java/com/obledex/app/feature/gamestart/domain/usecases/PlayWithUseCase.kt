/*
 * Starts a match for a game from a list of players, or returns null when the match is not started.
 * A first-round request against one opponent reuses an active match with that opponent. Otherwise
 * the code checks the match-count limit and the jewel balance, may ask the user to continue a
 * scoring series, and builds a CreateMatchRequest for the match manager. continueSeries turns a
 * scoring-progress trigger and the ContinueSeries screen's answer into an optional match key, and
 * a failure from it stops creation. Creation errors go to handleError, while coroutine
 * cancellation is rethrown.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.domain.usecases.MatchCountLimitExceededUseCase
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.session.api.ScoringProgressQuery
import com.obledex.app.core.utils.IdUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.firstOrNull

/**
 * Implements StartMatchUseCase by combining challenge, match, scoring, billing, dialog and
 * navigation collaborators.
 */
class PlayWithUseCase(
    private val challengeManager: ChallengeManager,
    private val gameCardManager: GameCardManager,
    private val matchManager: MatchManager,
    private val autoSetGameBookmark: AutoSetGameBookmarkUseCase,
    private val dialogManager: DialogManager,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val matchCountLimitExceeded: MatchCountLimitExceededUseCase,
    private val scoringManager: ScoringManager,
    private val navigator: EloNavigation,
) : StartMatchUseCase {

    private val logger: Logger = EloLogger()

    /**
     * Reuses an active one-on-one match for the game when possible, otherwise creates a new match,
     * optionally continuing a scoring series with the opponent.
     */
    override suspend fun invoke(
        actorUser: User,
        players: Collection<PlayerInput>,
        gameId: String,
        groupKey: Group.Key?,
        contentLanguage: String?,
        jewelPrice: Int?,
        matchId: String?,
        round: Int?,
        matchSettings: Map<String, Any?>?,
        forceCreation: Boolean,
        callback: (suspend (AbstractMatchContext) -> Unit)?
    ): MatchContext? {

        // Counts every entry whose userId differs from the actor, so a duplicated opponent counts
        // twice; for example, [actor, A] gives 1.
        val opponentCount = players.count { it.userId != actorUser.userId }
        // A null round counts as round 1, so round 3 skips both the reuse lookup and the
        // match-count limit.
        val isFirstRound = (round ?: 1) == 1

        if (isFirstRound) {
            if (opponentCount == 1) {
                val opponentUserId = players
                    .find { it.userId != actorUser.userId }
                    ?.userId
                if (opponentUserId != null) {
                    // Reads the current snapshot of active matches and needs the same game,
                    // exactly two players and the same first opponent; a hit returns the loaded
                    // match without the jewel check or creation.
                    val activeMatch = matchManager.activeMatches.value.firstOrNull { currentMatch ->
                        currentMatch.gameId == gameId &&
                                currentMatch.players.size == 2 &&
                                // Looking for game with the same opponent
                                currentMatch.firstOpponent(actorUser.userId)?.userId == opponentUserId
                    }
                    if (activeMatch != null) {
                        // Reuse the active match with this opponent
                        return matchManager.loadMatch(activeMatch.matchKey)
                    }
                }
            }
            // The limit is checked only on a first round, so later rounds of an existing match are
            // not blocked by it.
            if (matchCountLimitExceeded()) {
                return null
            }
        }

        // The balance check runs before the series prompt, so the ContinueSeries screen only opens
        // when the price can be paid.
        if (jewelPrice != null) {
            val assetPrice = AssetPrice(Asset.Jewel, jewelPrice)
            val sufficient = checkSufficientHoldingAmount(assetPrice)
            if (!sufficient) {
                // User is not enough amount.
                return null
            }
        }

        val matchKeyResult = continueSeries(
            actorUser = actorUser,
            players = players,
            gameId = gameId,
            opponentCount = opponentCount,
            matchId = matchId,
            groupKey = groupKey
        )
        // Failure means the user left the series screen with no answer, while a success holding
        // null just creates a normal match.
        if (matchKeyResult.isFailure) {
            return null
        }

        // The actor goes first and any actor entries in players are dropped, so the actor appears
        // exactly once.
        val matchPlayers: MutableList<PlayerInput> = mutableListOf(RemoteMatchApi.CreateMatchPlayer.user(actorUser.userId))
        matchPlayers.addAll(players.filter { it.userId != actorUser.userId })

        // A challenge id is attached only when the game of the week is this same game.
        val challengeId = challengeManager.gameOfTheWeek()?.takeIf { it.gameId == gameId }?.challengeId

        // Null setting values are dropped, and contentLanguage replaces any setting under the same
        // key.
        val settings = mutableMapOf<String, Any>()
        if (matchSettings != null) {
            for ((key, value) in matchSettings) if (value != null) settings[key] = value
        }
        if (contentLanguage != null) {
            settings["contentLanguage"] = contentLanguage
        }

        // The series key wins over the given matchId and round; for example, a series key (m1, 4)
        // creates match m1, round 4, even if matchId was null.
        val createMatchRequest = CreateMatchRequest(
            gameId = gameId,
            matchId = matchKeyResult.getOrNull()?.matchId ?: matchId ?: IdUtils.createMatchId(),
            round = matchKeyResult.getOrNull()?.round ?: round ?: 1,
            challengeId = challengeId,
            players = matchPlayers,
            groupKey = groupKey,
            matchSettings = settings,
            forceCreation = forceCreation,
            jewelPrice = jewelPrice,
            callback = { matchManager ->
                callback?.invoke(matchManager)
                gameCardManager.showGame(matchManager, showAtFront = true)
            }
        )

        return try {
            matchManager.createMatch(createMatchRequest).also {
                logger.debug { "createMatch: $createMatchRequest -> matchContext=$it" }
                // The bookmark is set only after createMatch returns without throwing.
                autoSetGameBookmark(createMatchRequest.gameId)
            }
        } catch (error: Throwable) {
            // Cancellation is rethrown so a cancelled coroutine does not produce an error dialog.
            if (error is CancellationException) throw error
            handleError(error, challengeId)
            return null
        }
    }

    private suspend fun continueSeries(
        actorUser: User,
        players: Collection<PlayerInput>,
        gameId: String,
        opponentCount: Int,
        matchId: String?,
        groupKey: Group.Key?
    ): Result<MatchKey?> {
        // A series is only offered for a single opponent with no explicit match id and no group.
        if (opponentCount != 1 || matchId != null || groupKey != null) {
            return Result.success(null)
        }

        val opponentUserId = players.find { it.userId != actorUser.userId }?.userId
        if (opponentUserId == null) {
            return Result.success(null)
        }

        val query = ScoringProgressQuery.relative(
            actorUserId = actorUser.userId,
            userId = opponentUserId,
            gameId = gameId,
            maxResultSize = 1
        )
        // Sends one relative query limited to one result and takes the first progress value, or
        // null when nothing arrives.
        val progress = scoringManager.scoringProgressByQueries(listOf(query)).firstOrNull()
        if (progress == null) {
            return Result.success(null)
        }
        logger.info("continueSeries: $progress")
        // The trigger must have exactly two colon-separated parts with an integer second part; for
        // example, "m1:2" gives match m1, round 2, while "m1", "a:b:c" or "m1:x" start no series.
        val trigger = progress.trigger.split(":")
        if (trigger.size != 2) {
            return Result.success(null)
        }
        val round = trigger[1].toIntOrNull()
        if (round == null) {
            return Result.success(null)
        }

        // The round is passed to the ContinueSeries screen, and the call suspends until the first
        // non-Initial navigation result arrives.
        val navigationResult = navigationResult()
        navigator.navigate(
            screenName = ScreenName.ContinueSeries,
            args = round,
            result = navigationResult
        )
        val result = navigationResult.firstOrNull { value ->
            value !is NavigationResult.Initial
        }

        // Only an explicit true continues the series, using the next round number: "m1:2" becomes
        // (m1, 3).
        if (result is NavigationResult.Value && result.value == true) {
            return Result.success(MatchKey(trigger[0], round + 1))
        } else {
            // The current navigation value decides the outcome: Nothing fails the whole start, and
            // anything else, such as a false answer, creates a fresh match.
            return if (navigationResult.value == NavigationResult.Nothing) {
                Result.failure(Throwable())
            } else {
                Result.success(null)
            }
        }
    }

    private fun handleError(error: Throwable, challengeId: String?) {
        // "NotAllowed" errors for a challenge match are not shown
        val errorEventException = error as? ErrorEventException
        // Errors that are not ErrorEventException have a null code, so they always show a dialog.
        if (errorEventException?.code != "NotAllowed" || challengeId == null) {
            dialogManager.showError(error)
        }
    }
}
