/*
 * Decides whether a game card should switch to the player-joined state for the current match,
 * builds that state, and maps events while it is shown. `applies` filters the match and stores its
 * id in `shown` whenever the match is ruled out for good, so later checks on the same id return
 * false at once. `createState` also stores the id, so after it runs, `applies` rejects that match
 * until another id is stored. The state holds the opponent's title and a player statement when an
 * opponent user exists.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.acknowledgeOf
import com.obledex.app.core.business.gamepackage.api.GamePackageFiles
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.model.PlayerStatement
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GameCardPlayerJoined(private val bloc: GameCardBloc) : GameCardEventHandler<GameCardState.PlayerJoined> {

    private val logger: Logger = EloLogger()

    private val application: EloApplication = bloc.application

    /**
     * Id of the last match this handler settled on. It is compared first in `applies`, so a
     * settled match is never re-evaluated.
     */
    private val shown: AtomicReference<String?> = AtomicReference(null)

    fun applies(actorUserId: String, matchContext: AbstractMatchContext): Boolean {
        return applies(actorUserId, matchContext.currentMatch)
    }

    internal fun applies(actorUserId: String, match: MatchInput) : Boolean {
        if (shown.get() == match.matchId) {
            return false
        }
        if (match !is Match) {
            shown.set(match.matchId)
            return false
        }
        // Only pool matches with at most two players qualify. Any other match is marked as
        // settled.
        if (!match.poolMatch || match.players.size > 2) {
            shown.set(match.matchId)
            return false
        }
        if (match.finished) {
            shown.set(match.matchId)
            return false
        }
        // When no player has joined yet, this returns false without storing the id, so the check
        // runs again on a later update, once someone joins.
        val joinedPlayer = match.players.firstOrNull { it.joined == true } ?: return false
        // Any result other than -1 settles the match as not to be shown.
        if (match.acknowledgeOf(joinedPlayer) != -1) {
            shown.set(match.matchId)
            return false
        }
        // When another user is the joined player, the actor always gets the card.
        if (joinedPlayer.userId != actorUserId) {
            return true
        }
        // Never shown to creator. Sometimes do not shown to actor
        if (match.creatorId != actorUserId && joinedPlayer.greetingAnimation == null) {
            return true
        }
        return false
    }

    suspend fun createState(
        actorUser: User,
        matchContext: AbstractMatchContext,
        players: List<GameCardPlayer>,
        onlineStatus: Map<String, OnlineStatus>,
        files: GamePackageFiles,
        group: Group?
    ): GameCardState.PlayerJoined {
        shown.set(matchContext.matchId)
        // The opponent is the first player whose user id differs from the actor's. Without an
        // opponent user, the state gets a null statement and a null title.
        val opponentPlayer = players.firstOrNull { it.userId != actorUser.userId }
        val opponentUser = opponentPlayer?.user
        val opponentUserTitle: Title? =
            opponentUser?.let { it.titleIdIfPremium?.let { application.achievementManager.titleOf(it) } }
        if (opponentUser == null) {
            return GameCardState.PlayerJoined(actorUser, players, matchContext, onlineStatus, group, files, opponentUserTitle, null)
        }
        val relationship=application.groupManager.relationship(actorUser.userId, opponentUser.userId)
        val gamePackage = matchContext.gamePackage
        val playerStatement = PlayerStatement.create(application, actorUser, opponentUser, relationship, gamePackage)
        return GameCardState.PlayerJoined(actorUser, players, matchContext, onlineStatus, group, files, opponentUserTitle, playerStatement)
    }

    override fun CoroutineScope.mapEventToState(currentState: GameCardState.PlayerJoined, event: Any): Flow<GameCardState> =
        when (event) {
            is GameCardEvent.JoinGame -> flow {
                bloc.logger.debug { "onActorJoined: emotion=${event.emotion}" }
                // The emotion update is sent before loading the game, and only when an emotion was
                // chosen.
                if (event.emotion != null) {
                    bloc.application.matchManager.updatePlayer(
                        currentState.matchContext.matchId,
                        currentState.matchContext.round,
                        emotion = event.emotion
                    )
                }
                // `loadGame` receives this flow's collector, so the states it produces are emitted
                // from here.
                bloc.loadGame(this, currentState.matchContext as MatchContext, currentState.players, false)
            }

            is GameCardEvent.MatchUpdated -> bloc.run {
                if (event.match.finished) { // Acknowledge the result once the match is finished
                    add(GameCardEvent.AcknowledgeResult(event.match))
                }
                // After the acknowledgement is queued, the update still goes through the bloc's
                // general handling, like every other event.
                this@mapEventToState.handleEvent(event)
            }

            else -> with(bloc) { this@mapEventToState.handleEvent(event) }
        }


}
