/*
 * Starts a rematch, or the next round of a match, and publishes the new match context to the game
 * context. The public invoke runs three steps in order. It may promote a stale temporary bookmark
 * in the background. It stops early if a jewel price cannot be covered. It then waits for the
 * current match result to work out the game, match, round, group and settings to use. playRevenge
 * turns those values into a match context through GameContext.createMatchContext, optionally marks
 * it as the last round, refreshes the bookmark and emits the context. The use case returns true
 * only when a match context was created and emitted.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.chatId
import com.obledex.app.core.business.game.model.isFinished
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.indexOfFirstOrNull
import java.util.Date
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.launch

class PlayRevengeUseCase(
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val sendMessage: SendMessageUseCase,
    private val autoUpdateGameBookmark: AutoSetGameBookmarkUseCase,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val challengeManager: ChallengeManager,
) {
    /**
     * Apart from the injected collaborators, this logger is the only property; the class keeps no
     * per-call state.
     */
    private val logger = EloLogger()

    /**
     * Returns false when the jewel balance is too low or no match context could be created.
     * Suspends until the current match result is available.
     */
    suspend operator fun invoke(
        actorUser: User,
        gameContext: GameContext,
        matchContext: AbstractMatchContext,
        players: List<PlayerInput>,
        oneLastRound: Boolean = false,
        jewelPrice: Int? = null,
        marker: Marker? = null
    ): Boolean {
        // Only the first bookmark whose packageId matches the current game is checked.
        actorUser.gameBookmarks?.find { gameBookmark -> gameBookmark.packageId == matchContext.gameId }?.let { bookmark ->
            if (bookmark.type == GameBookmarkType.Temporary){
                // For example, a bookmark created 4 hours ago gives 4h, which is at least 3h, so
                // it is promoted; exactly 3 hours also counts.
                val duration = (EloClock.currentTimeMillis() - bookmark.creationDate.time).milliseconds
                if (duration >= 3.hours){
                    // Temporary bookmarks older than 3 hours are turned into default ones
                    applicationScope.launch {
                        // Launched on the application scope, so invoke does not wait for this
                        // update and carries on straight away.
                        updateGameBookmark(actorUser, GameBookmarkType.Default, matchContext)
                    }
                }
            }
        }

        // A null price skips the balance check; the same price is forwarded to createMatchContext.
        if (jewelPrice != null){
            val price = AssetPrice(Asset.Jewel, jewelPrice)
            if (!checkSufficientHoldingAmount(price)){
                return false
            }
        }

        var gameId: String
        var matchId: String
        var nextRound: Int
        var groupId: Group.Key?
        var settings: Map<String, Any>? = null

        // The next match is read once, before awaiting the result; each missing field falls back
        // to the current match context. For example, with no next match and current round 2,
        // nextRound becomes 3.
        matchContext.nextMatch.value.let { nextMatch ->
            nextRound = (nextMatch?.round ?: (matchContext.round + 1))

            val result = matchContext.result.await()

            gameId = nextMatch?.gameId ?: matchContext.gameId
            matchId = nextMatch?.matchId ?: matchContext.matchId
            groupId = nextMatch?.groupKey ?: matchContext.currentMatch.groupKey
            // Rematch settings are reused only when the result lists as many players as are
            // requested now. For example, a 4-player result with 3 requested players gives null
            // settings, and so does a null result.
            settings = if (result?.players?.size == players.size) {
                result.rematchSettings
            } else null
        }

        return playRevenge(
            gameContext = gameContext,
            gameId = gameId,
            matchId = matchId,
            round = nextRound,
            groupKey = groupId,
            players = players,
            matchSettings = settings,
            oneLastRound = oneLastRound,
            jewelPrice = jewelPrice,
            marker = marker
        )
    }

    private suspend fun playRevenge(
        gameContext: GameContext,
        gameId: String,
        matchId: String,
        round: Int,
        groupKey: Group.Key?,
        players: List<PlayerInput>,
        matchSettings: Map<String, Any>? = null,
        currentMatchContext: AbstractMatchContext? = null,
        oneLastRound: Boolean = false,
        jewelPrice: Int? = null,
        marker: Marker? = null
    ): Boolean {
        // A challenge id is attached only when the game of the week is this game; a null game of
        // the week gives null.
        val games = challengeManager.gameOfTheWeek()
        val challengeId = if (games?.gameId == gameId) games.challengeId else null

        logger.info { "playRevengeInResults: gameId=$gameId, match=$matchId:$round, challengeId=$challengeId" }

        val group = groupKey?.let { groupManager.getGroup(it.id, it.type) }
        val grouId = if (group == null) null else groupKey // Group key is only kept when the group
                                                           // can be found.
        val matchContext = gameContext.createMatchContext(
            gameId = gameId,
            matchId = matchId,
            round = round,
            groupKey = grouId,
            challengeId = challengeId,
            players = players,
            matchSettings = matchSettings,
            jewelPrice = jewelPrice
        ){ oldGameId, oldMatchId ->
            logger.info(marker = marker){ "playRevenge(2): gameId=$gameId, match=$matchId:$round" }

            // This branch runs only when a currentMatchContext was passed in; a match that is
            // already finished is left alone.
            currentMatchContext?.let { matchContext ->
                if (!matchContext.currentMatch.isFinished()){
                    // Current match isn't finished: quit it and acknowledge its result

                    (matchContext as MatchContext).quitMatch(
                        reason = RemoteMatchApi.QuitReason.ChangeGame,
                        nextMatchId = matchId
                    )
                    // The result is acknowledged after quitting, so the quit is sent before the
                    // old match is settled.
                    matchContext.acknowledgeResult(true)
                }
            }
        }

        // A null context means creation failed; the method then logs a warning and returns false
        // without emitting anything.
        if (matchContext != null){
            logger.info(marker = marker){ "playRevenge(3): gameId=$gameId, match=$matchId:$round" }

            // Inside this block, currentMatch belongs to the newly created context, not the old
            // one. updateMaxRounds(round) caps the match at this round, so requesting round 3 sets
            // the maximum to 3.
            if (oneLastRound){
                with(matchContext){
                    val match = currentMatch
                    val chatId = match.chatId
                    updateMaxRounds(round)

                    // The last-round notice is sent only when the new match has a chat.
                    chatId?.let { chatId ->
                        sendMessage(
                            chatId = chatId,
                            message = "",
                            type = MessageType.LastRound,
                            payload =  ChatMessagePayload.LastRound(match.gameId)
                        )
                    }
                }
            }

            logger.info(marker = marker){ "playRevenge(4): gameId=$gameId, match=$matchId:$round" }

            // The bookmark is refreshed before the context is emitted, so listeners see the new
            // match only after this call returns.
            autoUpdateGameBookmark(gameId = gameId)

            logger.info(marker = marker){ "playRevenge(5): gameId=$gameId, match=$matchId:$round" }

            // Publish the new match context
            gameContext.emitNextMatchContext(matchContext)

            return true
        } else {
            logger.warn(marker = marker){ "playRevenge(2): gameId=$gameId, match=$matchId:$round -> unable to create match context" }
        }

        return false
    }

    /**
     * Reads gamePackage and gameId from the match context through with. Room-only packages,
     * packages that are not playable now and preview packages are never bookmarked.
     */
    private suspend fun updateGameBookmark(actorUser:User, bookmarkType: GameBookmarkType, matchContext: AbstractMatchContext): Unit = with(matchContext){
        if (gamePackage.tags.any { it == GameCategory.RoomOnly }) return // Room Only packages must not
                                                                         // be saved as bookmarks !!!

        val currentTimeMillis = EloClock.currentTimeMillis()
        if (
            !gamePackage.isPlayable(currentTimeMillis) ||
            gamePackage.isPreview(currentTimeMillis)
        ) return

        // Looks for a temporary bookmark of this game; the index is null when the list is null or
        // no entry matches.
        val index = actorUser.gameBookmarks?.indexOfFirstOrNull { gameBookmark ->
            gameBookmark.packageId == gameId  && gameBookmark.type == GameBookmarkType.Temporary
        }

        // With no temporary entry, a new bookmark is written at the end of the list, and only
        // below the limit. For example, size 5 with a maximum of 5 writes nothing, and a null list
        // counts as size 0.
        if (index == null){
            val items = actorUser.gameBookmarks
            val size = items?.size ?: 0
            if (size < actorUser.maxBookmarkCount){
                actorManager.updateGameBookmark(size, GameBookmark(gameId, Date(), bookmarkType))
            }
        } else {
            // Overwrites the temporary entry in place, with the new type and the current date.
            actorManager.updateGameBookmark(index, GameBookmark(gameId, Date(), bookmarkType))
        }
    }
}
