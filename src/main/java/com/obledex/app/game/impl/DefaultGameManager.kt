/*
 * Decides whether the signed-in user may create a match, post a match offer or join a pool match,
 * and then carries out that action through the match and offer managers. Each action first obtains
 * a MatchStartable verdict, either from MatchStartableUseCase (via canCreateMatch) or from the
 * ordered rules in canJoinMatch. A non-True verdict becomes an alert dialog when the request asks
 * for error handling. A True verdict is followed by a match-limit check for new matches, then the
 * manager call, and only after that succeeds does evaluateStartable spend a ticket or record a
 * temporary game bookmark.
 */
package com.obledex.app.game.impl

import android.content.Context

import com.obledex.app.billing.usecases.GetEloPlusTicketCountUseCase
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.CreateMatchOfferRequest
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.core.components.dialog.errorDialog
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.game.R

import java.util.Date
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.first

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class DefaultGameManager(
    private val matchManager: MatchManager,
    private val matchOfferManager: MatchOfferManager,
    private val gamePackageManager: GamePackageManager,
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
    private val scoringManager: ScoringManager,
    private val eloPlusTicketCount: GetEloPlusTicketCountUseCase,
    private val settings: Settings,
    val context: Context,
) : GameManager, KoinComponent {

    private val logger: Logger = EloLogger()
    /**
     * get() resolves these from Koin while the constructor runs, whereas configManager uses
     * inject() and is resolved lazily on first access.
     */
    private val actorManager: ActorManager = get()
    private val userManager: UserManager = get()
    private val challengeManager: ChallengeManager = get()
    private val configManager: ConfigManager by inject()
    private val matchStartableUseCase: MatchStartableUseCase = get()

    override suspend fun gameOfTheWeek(): GameOfTheWeek? {
        return challengeManager.gameOfTheWeek()
    }

    override suspend fun playable(gameIds: Collection<String>, opponent: PlayerInput): Set<String> {
        return gameIds.toSet()
    }

    override suspend fun joinableMatches(poolMatches: List<PoolMatch>, activeMatches: List<Match>): List<PoolMatch> {
        // Without a stored user id no pool match is offered. Each active match is reduced to an
        // "opponentId:gameId" key so pool matches can be tested against it by string lookup.
        val actorUserId = settings.userId ?: return emptyList()
        val blacklistUserIds = groupManager.blacklist(actorUserId, unilateral = true)
        // "opponentId:gameId" keys of the active matches
        val activeGameUserIds = activeMatches
            .mapNotNull { match -> match.firstOpponent(actorUserId)?.userId?.let { "$it:${match.gameId}" } }
            .toSet()

        // Example: an active chess match against u2 yields "u2:chess", so u2's pool offer for
        // chess is dropped while u2's offer for go is kept. Offers with no creatorId, or from
        // blacklisted creators, are also dropped.
        return poolMatches.filter { match ->
            val userId = match.creatorId
            userId != null && userId !in blacklistUserIds && "$userId:${match.gameId}" !in activeGameUserIds
        }
    }

    /**
     * Gathers the inputs the full overload needs from the managers. An unknown game short-circuits
     * to GameNotExistent, a missing scoring statistic counts as 0 matches played, and only active
     * matches of the same game are passed on.
     */
    private suspend fun canCreateMatch(
        players: List<PlayerInput>,
        gameId: String,
        round: Int = 1,
        groupKey: Group.Key?
    ): MatchStartable {
        val gamePackage = gamePackageManager.gamePackage(gameId) ?: return MatchStartable.GameNotExistent
        val actorUserId = actorManager.actorUser().userId
        val totalMatchCount = scoringManager.absGameScoring(actorUserId, gameId)?.statistic?.total ?: 0
        val activeMatches = matchManager.activeMatches.first().filter { it.gameId == gameId }

        return canCreateMatch(players, gamePackage, activeMatches, round, groupKey = groupKey, totalMatchCount = totalMatchCount)
    }

    override suspend fun canCreateMatch(
        playerInputs: List<PlayerInput>?,
        gamePackage: GamePackage,
        activeMatches: List<MatchInput>?,
        round: Int,
        multiplayer: Boolean,
        isMatchOffer: Boolean,
        groupKey: Group.Key?,
        totalMatchCount: Int?
    ): MatchStartable {
        // Collects the actor's groups, the User records of every other player that has a userId,
        // and the current game-of-the-week id. The decision itself is left entirely to
        // MatchStartableUseCase.
        val groups = groupManager.groups()
        val actorUser = actorManager.actorUser()
        val players = playerInputs ?: emptyList()
        val opponentUserIds = players.filter { it.userId != actorUser.userId }.mapNotNull { it.userId }
        val opponents = userManager.usersByUserId(opponentUserIds)
        val gameOfTheWeek = challengeManager.gameOfTheWeek()

        return matchStartableUseCase.invoke(
            actorUser,
            groups,
            opponents,
            gameOfTheWeek?.gameId,
            playerInputs,
            gamePackage,
            activeMatches,
            round,
            multiplayer,
            groupKey,
            totalMatchCount
        )
    }

    override suspend fun createMatch(request: CreateMatchRequest): AbstractMatchContext? {
        logger.debug { "createMatch: $request" }
        val actorUser = actorManager.actorUser()
        val actorUserId = actorUser.userId
        // skipChecks bypasses every rule and yields a verdict that consumes no ticket. Otherwise
        // only the non-actor players are checked as opponents.
        val startable = if (request.skipChecks) {
            MatchStartable.True(useTicket = false)
        } else {
            val opponents = request.players.filter { it.userId != actorUserId }
            canCreateMatch(opponents, request.gameId, request.round, request.groupKey)
        }
        logger.debug { "createMatch: $request -> startable=$startable" }

        if (startable !is MatchStartable.True) {
            if (request.handleErrors) handleError(startable)
            return null
        }

        // Only first rounds count against the match limit, so later rounds of an existing match
        // are never blocked by it.
        if (request.round == 1) {
            if (!checkMatchLimit(request.handleErrors)) {
                return null
            }
        }

        // The request is sent with the game-of-the-week challenge id when its game matches, and
        // with a null challengeId in every other case. A failure in creation or in
        // evaluateStartable yields null with a dialog when handleErrors is set, and is rethrown
        // otherwise.
        val gameOfTheWeek = challengeManager.gameOfTheWeek()?.takeIf { request.gameId == it.gameId }
        return kotlin.runCatching {
            val matchContext = matchManager.createMatch(request.copy(challengeId = gameOfTheWeek?.challengeId))
            logger.debug { "createMatch: $request -> matchContext=$matchContext" }
            evaluateStartable(startable, actorUser, request.gameId)
            matchContext
        }
            .onFailure { if (request.handleErrors) handleError(it, request.challengeId) else throw it }
            .getOrNull()
    }

    /**
     * Consumes at most one resource after a successful start. A ticket is used when the verdict
     * needs one. Otherwise a temporary bookmark is added only if a slot is free, the game is not
     * RoomOnly and the game is not already bookmarked.
     */
    private suspend fun evaluateStartable(
        startable: MatchStartable.True,
        actorUser: User,
        gameId: String
    ) {
        if (startable.isTicketNeeded()) {
            useTicket(actorUser)
        } else if (!actorUser.allBookmarksOccupied && !isRoomOnly(gameId) && actorUser.gameBookmarks?.any { it.packageId == gameId } != true) {
            useBookmark(actorUser, gameId)
        }
    }

    /**
     * An unknown package or a package with no tags counts as not RoomOnly.
     */
    private suspend fun isRoomOnly(gameId: String): Boolean {
        return gamePackageManager.gamePackage(gameId)?.tags?.any { it == GameCategory.RoomOnly } ?: false
    }

    /**
     * Returns true when no limit is configured. Otherwise active matches plus loaded offers must
     * stay below the limit; offers count as 0 unless the offer state is Loaded. Example: limit 5
     * with 3 matches and 2 loaded offers gives 5 >= 5, so creation is refused.
     */
    private fun checkMatchLimit(handleErrors: Boolean): Boolean {
        val appConfiguration = configManager.appConfiguration()
        val limit = appConfiguration.limits?.matches ?: return true

        val matchCount: Int = matchManager.activeMatches.value.size
        val matchOfferCount: Int = matchOfferManager.value.let { it as? MatchOfferManager.State.Loaded }?.offers?.size ?: 0
        return if (matchCount + matchOfferCount >= limit) {
            if (handleErrors) dialogManager.showError(
                error = Throwable(),
                headline = context.getString(R.string.create_match_limit_reached_title),
                text = context.getString(R.string.create_match_limit_reached_message, limit),
            )
            false
        } else {
            true
        }
    }


    /**
     * Both the game JSON and the package must exist; otherwise the request is treated as
     * GameNotExistent.
     */
    override suspend fun createMatchOffer(request: CreateMatchOfferRequest): MatchOfferContext? {
        val gameJson = gamePackageManager.gameJson(request.gameId)
        val gamePackage = gamePackageManager.gamePackage(request.gameId)
        if (gamePackage == null || gameJson == null) {
            if (request.handleErrors) handleError(MatchStartable.GameNotExistent)
            return null
        }

        val startable = if (request.skipChecks) {
            MatchStartable.True(useTicket = false)
        } else {
            val actorUserId = actorManager.actorUser().userId
            val totalMatchCount = scoringManager.absGameScoring(actorUserId, request.gameId)?.statistic?.total ?: 0
            // An offer has no known opponent yet, so the check runs against one wildcard player
            // with a fresh id, no active matches and round 1.
            val wildcard = PlayerInput.wildcard(IdUtils.generateId())
            canCreateMatch(listOf(wildcard), gamePackage, null, 1, isMatchOffer = true, groupKey = request.groupKey, totalMatchCount = totalMatchCount)
        }
        if (startable !is MatchStartable.True) {
            if (request.handleErrors) handleError(startable)
            return null
        }

        // Unlike createMatch, offers are checked against the limit regardless of round.
        if (!checkMatchLimit(request.handleErrors)) return null

        return kotlin.runCatching {
            val matchOfferContext = matchOfferManager.createMatchContext(request)

            val actorUser = actorManager.actorUser()
            evaluateStartable(startable, actorUser, request.gameId)

            matchOfferContext
        }
            .onFailure { if (request.handleErrors) handleError(it, null) else throw it }
            .getOrNull()
    }

    /**
     * Shows a generic-headline alert with one OK button. The message comes from asErrorMessage and
     * may be null for verdicts it does not map.
     */
    private fun handleError(startable: MatchStartable) {
        val dialog = alertDialog {
            setTitle(context.getString(R.string.generic_error_headline))
            setMessage(startable.asErrorMessage(context))
            setPositiveButton(button { setLabel(context.getString(R.string.button_label_ok)) })
        }
        dialogManager.show(dialog)
    }

    /**
     * The rules are tried in order and the first match wins. Premium users and the "tictactoe"
     * game are free. The game of the week is free once its lane is unlocked, and a bookmarked game
     * is free. Friend and newbie-pool matches need no ticket and carry checkTicket, which is true
     * while a bookmark slot is still free. Everything else requires a ticket.
     */
    override suspend fun canJoinMatch(
        actorUser: User,
        creatorUser: User,
        gameId: String,
    ): MatchStartable {
        if (actorUser.premium == true || gameId == "tictactoe") return MatchStartable.True(useTicket = false)

        gameOfTheWeek()
            ?.takeIf { it.gameId == gameId && actorUser.isLaneUnlocked(UnlockedLane.GameOfTheWeek) }
            ?.let { return MatchStartable.True(useTicket = false) }

        if (actorUser.isGameBookmarked(gameId)) return MatchStartable.True(useTicket = false)

        val checkTicket = !actorUser.allBookmarksOccupied

        if (actorUser.isLaneUnlocked(UnlockedLane.Friends)) {
            val friends = groupManager.friendUserIds(actorUser.userId)
            if (creatorUser.userId in friends) return MatchStartable.True(false, checkTicket)
        }

        if (actorUser.isLaneUnlocked(UnlockedLane.NewbiePool)) {
            if (creatorUser.experienceLevel == UserExperienceLevel.Rookie || creatorUser.experienceLevel == UserExperienceLevel.Newbie) {
                return MatchStartable.True(false, checkTicket, isNewbieMatch = true)
            }
        }

        // A null count is treated as permission. Example: a count of null or 3 gives True with a
        // ticket, while a count of exactly 0 gives IsPremiumNeeded.
        val ticketCount = eloPlusTicketCount.invoke()
        return if (ticketCount == null || ticketCount != 0) {
            MatchStartable.True(true, checkTicket)
        } else {
            MatchStartable.IsPremiumNeeded
        }
    }

    override suspend fun joinPoolMatch(
        actorUser: User,
        creatorUser: User,
        gameId: String,
        matchId: String,
        round: Int
    ): AbstractMatchContext? {
        // The verdict is computed for the user currently held by actorManager, and that same user
        // is then passed to evaluateStartable.
        val actorUser = actorManager.actorUser()
        val startable = canJoinMatch(actorUser, creatorUser, gameId = gameId)
        if (startable !is MatchStartable.True) {
            logger.warn { "unable to join pool match $gameId[$matchId]: $startable" }
            return null
        }

        // Tickets and bookmarks are only consumed when the join actually returned a context.
        val matchContext = matchManager.joinPoolMatch(matchId, round, useTicket = startable.isTicketNeeded())
        if (matchContext != null) {
            evaluateStartable(startable, actorUser, gameId)
        }

        return matchContext
    }

    private fun handleError(error: Throwable, challengeId: String?) {
        if (error is CancellationException) return // Errors of cancelled coroutines are ignored.

        // Only ErrorEventException carries a server error code; any other error gives a null code
        // and always gets the generic error dialog.
        val code = (error as? ErrorEventException)?.code
        if (code == "NotAllowed" && challengeId != null) return // Not-allowed errors of challenges get no dialog here.

        val dialog = errorDialog(error, context) {
            setTitle(context.getString(R.string.generic_error_headline))
        }
        dialogManager.show(dialog)
    }

    private suspend fun useTicket(actorUser: User): Result<Unit> {
        return kotlin.runCatching {
        }
    }

    /**
     * The new bookmark goes at index equal to the current bookmark count, so a user with 2
     * bookmarks gets one written at index 2. Any failure of the update is swallowed by
     * runCatching.
     */
    private suspend fun useBookmark(actorUser: User, packageId: String) {
        kotlin.runCatching {
            val bookmarkIndex = actorUser.gameBookmarks?.size ?: 0
            val bookmark = GameBookmark(packageId, lastVisited = Date(), type = GameBookmarkType.Temporary)
            actorManager.updateGameBookmark(bookmarkIndex, bookmark)
        }
    }
}

/**
 * Maps each refusal verdict to a localized message. InvalidOpponent and OnVacation share a single
 * text, and any verdict not listed yields null.
 */
private fun MatchStartable.asErrorMessage(context: Context): CharSequence? {
    return when (this) {
        is MatchStartable.HasOpponent -> context.getString(R.string.challenge_already_playing_with_dialog_message)
        MatchStartable.GameNotExistent -> context.getString(R.string.game_not_existent_dialog_message)
        MatchStartable.GameEnded -> context.getString(R.string.game_ended_dialog_message)
        MatchStartable.GameIsPreview -> context.getString(R.string.game_is_preview_dialog_message)
        MatchStartable.InvalidOpponent,
        MatchStartable.OnVacation,
            -> context.getString(R.string.game_start_invalid_opponent)

        MatchStartable.IsPremiumNeeded -> context.getString(R.string.game_not_owned_dialog_message)

        else -> null
    }
}
