/*
 * Implements GameManager by checking whether a match can start and then handing creation, offers
 * and pool joins to MatchManager and MatchOfferManager. createMatch and joinPoolMatch first run
 * canCreateMatch or canJoinMatch, which both end in matchStartableUseCase, and return null when
 * the answer is anything but MatchStartable.True. Failures go to handleError, which shows an error
 * dialog, when the request asks for error handling; otherwise they are rethrown. The logger is the
 * only state held.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.game.CreateMatchOfferRequest
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.ErrorEventException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The GameManager that the tournament and pool-match callers use: start checks through
 * MatchStartableUseCase, creation and joins through MatchManager and MatchOfferManager.
 */
class MatchManagerGameManager(
    private val matchManager: MatchManager,
    private val matchOfferManager: MatchOfferManager,
    private val gamePackageManager: GamePackageManager,
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
    private val actorManager: ActorManager,
    private val userManager: UserManager,
    private val challengeManager: ChallengeManager,
    private val matchStartableUseCase: MatchStartableUseCase,
) : GameManager {

    private val logger = EloLogger()

    override suspend fun gameOfTheWeek(): GameOfTheWeek? = challengeManager.gameOfTheWeek()

    override suspend fun canCreateMatch(
        playerInputs: List<PlayerInput>,
        gamePackage: GamePackage,
        activeMatches: List<MatchInput>,
        round: Int,
        multiplayer: Boolean,
        isMatchOffer: Boolean,
        groupKey: Group.Key?,
        totalMatchCount: Int?,
    ): MatchStartable {
        val actorUser = actorManager.actorUser()
        // Only known opponents are looked up: the actor and players without a user id are left out.
        val opponentUserIds = playerInputs.filter { it.userId != actorUser.userId }.mapNotNull { it.userId }
        // Example: inputs for the actor, user b and a guest without a user id look up only b.
        return matchStartableUseCase(
            actorUser = actorUser,
            groups = groupManager.groups(),
            opponentUsers = userManager.usersByUserId(opponentUserIds),
            playerInputs = playerInputs,
            gamePackage = gamePackage,
            activeMatches = activeMatches,
            round = round,
            multiplayer = multiplayer,
            isMatchOffer = isMatchOffer,
            groupKey = groupKey,
        )
    }

    /**
     * An unknown game gives GameNotExistent without asking the use case; otherwise the creator is
     * the only opponent checked.
     */
    override suspend fun canJoinMatch(actorUser: User, creatorUser: User, gameId: String): MatchStartable {
        val gamePackage = gamePackageManager.gamePackage(gameId) ?: return MatchStartable.GameNotExistent
        return matchStartableUseCase(actorUser = actorUser, opponentUsers = listOf(creatorUser), gamePackage = gamePackage)
    }

    /**
     * Every given game id counts as playable; duplicates collapse in the set.
     */
    override suspend fun playable(gameIds: Collection<String>, opponent: PlayerInput?): Set<String> = gameIds.toSet()

    /**
     * Returns null when the check fails or a handled error occurs, and the created match context
     * otherwise.
     */
    override suspend fun createMatch(request: CreateMatchRequest): MatchContext? {
        logger.debug { "createMatch: $request" }
        // With skipChecks the request goes straight to matchManager.createMatch.
        if (!request.skipChecks) {
            val gamePackage = gamePackageManager.gamePackage(request.gameId)
            val startable = if (gamePackage == null) {
                MatchStartable.GameNotExistent
            } else {
                // Only the active matches of the requested game are passed to the check, taken
                // from the current value of activeMatches.
                val activeMatches = matchManager.activeMatches.value.filter { it.gameId == request.gameId }
                // multiplayer and isMatchOffer are left at their defaults here.
                canCreateMatch(request.players, gamePackage, activeMatches, request.round, groupKey = request.groupKey)
            }
            // Any answer but True, GameNotExistent included, ends the call with null.
            if (startable != MatchStartable.True) {
                logger.debug { "createMatch: $request -> startable=$startable" }
                // The startable value becomes the exception message, and the error takes the same
                // dialog path as a failed creation.
                if (request.handleErrors) handleError(IllegalStateException(startable.toString()), request.challengeId)
                return null
            }
        }
        // runCatching catches every Throwable: with handleErrors it is passed to handleError,
        // which only swallows a cancellation, and null is returned; otherwise it is rethrown.
        return kotlin.runCatching { matchManager.createMatch(request) }
            .onFailure { if (request.handleErrors) handleError(it, request.challengeId) else throw it }
            .getOrNull()
    }

    /**
     * No start checks run here, and with no challenge id a NotAllowed error still shows a dialog.
     */
    override suspend fun createMatchOffer(request: CreateMatchOfferRequest): MatchOfferContext? {
        return kotlin.runCatching { matchOfferManager.createMatchContext(request) }
            .onFailure { if (request.handleErrors) handleError(it, null) else throw it }
            .getOrNull()
    }

    override suspend fun joinPoolMatch(
        actorUser: User,
        creatorUser: User,
        gameId: String,
        matchId: String,
        round: Int,
    ): MatchContext? {
        // A failed join check is only logged; no dialog is shown.
        val startable = canJoinMatch(actorUser, creatorUser, gameId)
        if (startable != MatchStartable.True) {
            logger.warn { "unable to join pool match $gameId[$matchId]: $startable" }
            return null
        }
        return matchManager.joinPoolMatch(matchId, round, null)
    }

    /**
     * A pool match is dropped when it has no creator, when its creator is on the actor's blacklist,
     * or when the actor already plays that creator in the same game.
     */
    override suspend fun joinableMatches(poolMatches: List<PoolMatch>, activeMatches: List<Match>): List<PoolMatch> {
        val actorUserId = actorManager.actorUser().userId
        // The actor's blacklisted user ids, checked against each pool match's creator.
        val blacklistUserIds = groupManager.blacklist(actorUserId)
        // "opponentId:gameId" keys of the active matches
        val activeGameUserIds = activeMatches
            .mapNotNull { match -> match.firstOpponent(actorUserId)?.userId?.let { "$it:${match.gameId}" } }
            .toSet()
        // Example: an active match against b in game g gives "b:g", so b's pool match in g is
        // dropped while one in another game is kept.
        return poolMatches.filter { match ->
            val userId = match.creatorId
            userId != null && userId !in blacklistUserIds && "$userId:${match.gameId}" !in activeGameUserIds
        }
    }

    private fun handleError(error: Throwable, challengeId: String?) {
        // A cancellation ends here, before any dialog.
        if (error is CancellationException) return
        // "NotAllowed" errors of a challenge match get no dialog.
        if ((error as? ErrorEventException)?.code == "NotAllowed" && challengeId != null) return
        // Every other error, NotAllowed outside a challenge included, shows a dialog.
        dialogManager.showError(error)
    }
}
