/*
 * Drives the game card while a match is in its introduction phase: another player's fresh
 * challenge that nobody has joined yet. applies decides whether a match is in this phase,
 * createState builds the Introduction state with opponent details, and mapEventToState turns
 * events into state flows. Loading, dismissal and any unhandled event are handed back to the bloc,
 * which also supplies every application service used here.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.model.PlayerStatement
import com.obledex.app.game.usecase.GameCardChangeGame

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GameCardIntroduction(val bloc: GameCardBloc) : GameCardEventHandler<GameCardState.Introduction> {

    private val application: EloApplication = bloc.application

    // A fresh first-round two-player match created by someone else, not yet acknowledged and not joined by anyone
    fun applies(actorUserId: String, match: Match) =
        match.round == 1
        && match.creatorId != actorUserId
        && !match.poolMatch
        && !match.matchOffer
        && match.players.size == 2
        && match.acknowledgement?.index ?: -1 == -1
        && match.players.none {
            // A Wildcard slot or any player who has already joined rules the match out.
            it.type == PlayerType.Wildcard
            || it.joined == true
        }

    suspend fun createState(actorUser: User, matchContext: AbstractMatchContext, players: List<GameCardPlayer>, onlineStatus: Map<String, OnlineStatus>, group: Group?): GameCardState.Introduction {
        val actorUserId = actorUser.userId
        // The opponent is the first player who is not the actor; if there is none, the title and
        // statement below stay null.
        val gamePlayer = players.firstOrNull { it.userId != actorUserId }
        val opponent = gamePlayer?.user
        // A title is looked up only when the opponent has a premium title id.
        val titleOpponent = opponent?.titleIdIfPremium?.let { application.achievementManager.titleOf(it) }
        val playerStatement = if (opponent == null) null else {
            val groupRelationship = application.groupManager.relationship(actorUser.userId, opponent.userId)
            PlayerStatement.create(application, actorUser, opponent, groupRelationship, matchContext.gamePackage)
        }
        val absGameScoring = application.scoringManager.absGameScoring(actorUserId, matchContext.gameId)
        return GameCardState.Introduction(
                user = actorUser,
                players = players,
                matchContext = matchContext,
                playerStatus = onlineStatus,
                group = group,
                starId = titleOpponent,
                absGameScoring = absGameScoring,
                playerStatement = playerStatement
        )
    }

    override fun CoroutineScope.mapEventToState(currentState: GameCardState.Introduction, event: Any): Flow<GameCardState> = when(event) {
        is GameCardEvent.JoinGame -> flow {
            // The flow's collector is passed in so that loadGame can emit the states that follow
            // joining.
            bloc.loadGame(this, currentState.matchContext, currentState.players, false)
        }
        is GameCardEvent.MatchUpdated -> {
            // A finished match also queues an acknowledgement, while the update itself still goes
            // through the bloc's shared handling.
            if (event.match.finished) {
                bloc.add(GameCardEvent.AcknowledgeResult(event.match))
            }
            bloc.handleEvent(this@mapEventToState, event)
        }
        is GameCardEvent.ChangeGame -> flow {
            // The loading flag is cleared only through the callback below, when the change reports
            // it did not load.
            emit(currentState.copy(isLoading = true))
            GameCardChangeGame(bloc.gameContext, bloc.application.navigator, bloc.application.userManager, bloc.coroutineScope).invoke(
                    currentState.matchContext,
                    currentState.actorUserId,
                    { hasLoaded ->
                        if (!hasLoaded) {
                            bloc.add(
                                    bloc.mapUpdateStateEvent {
                                        // If the state has already left Introduction by the time
                                        // the callback fires, nothing is copied.
                                        if (this !is GameCardState.Introduction)
                                            return@mapUpdateStateEvent null
                                        copy(isLoading = false)
                                    } ?: throw IllegalArgumentException("no update state event defined")
                            )
                        }
                    }
                    )
        }
        is GameCardEvent.CloseMatch -> flow {
            emit(currentState.copy(isLoading = true))
            // Failures are swallowed so that onDismiss still runs; if quitMatch throws,
            // acknowledgeResult is skipped.
            kotlin.runCatching {
                currentState.matchContext.quitMatch(RemoteMatchApi.QuitReason.Surrender)
                currentState.matchContext.acknowledgeResult(true)
            }
            bloc.onDismiss()
        }
        else -> bloc.handleEvent(this@mapEventToState, event)
    }
}
