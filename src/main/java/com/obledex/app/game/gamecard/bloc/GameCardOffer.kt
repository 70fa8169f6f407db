/*
 * Handles game-card events while the card is in its offer state, turning each event into a flow of
 * new offer states and passing match actions to the match offer context. mapEventToState handles
 * starting, closing, max-round changes and match updates here, and hands every other event to the
 * shared bloc. createInitialState builds the first offer state, and isStartable recomputes after
 * each offer update whether the actor may start.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.gamecard.model.GameCardPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.concurrent.atomic.AtomicReference

internal class GameCardOffer(
    private val bloc: GameCardBloc,
    private val invitation: Invitation,
) : GameCardEventHandler<GameCardState.Offer> {

    /**
     * Holds the bloc's own reference, so a marker swapped in the bloc is seen by the getter below.
     */
    private val _marker: AtomicReference<Marker> = bloc._marker
    private val marker: Marker
        get() = _marker.get()

    override fun CoroutineScope.mapEventToState(
        currentState: GameCardState.Offer,
        event: Any
    ): Flow<GameCardState> {
        return when (event) {
            is GameCardEvent.StartMatchOffer -> {
                flow {
                    // Ignores the event while a start is pending or the match already runs, so
                    // repeated taps do not call startMatch twice.
                    if (currentState.isStarting || currentState.matchContext.currentMatch.started) {
                        return@flow
                    }

                    // The flag is emitted before startMatch suspends, so the card shows progress
                    // during the call.
                    emit(
                        currentState.copy(isStarting = true)
                    )
                    currentState.matchContext.startMatch(this@GameCardOffer.bloc.gameContext)
                }
            }
            is GameCardEvent.CloseMatch -> flow {
                // Reuses isStarting during closing, which also makes the start guard above reject
                // a start while the card closes.
                emit(
                    currentState.copy(isStarting = true)
                )
                // Closing is best-effort: the card is dismissed even if quitting fails
                try {
                    currentState.matchContext.quitMatch(RemoteMatchApi.QuitReason.Surrender)
                    currentState.matchContext.acknowledgeResult(true)
                } catch (err: Throwable) {
                }

                // Runs whether quitting and acknowledging succeeded or threw.
                bloc.onDismiss.invoke()
            }
            is GameCardEvent.UpdateMatchOfferMaxRounds -> flow {
                // The new value is emitted before updateMaxRounds runs, so a failing update leaves
                // the shown value ahead of the match.
                emit(
                    currentState.copy(
                        maxRounds = event.maxRounds,
                    )
                )
                currentState.matchContext.updateMaxRounds(event.maxRounds)
            }
            is GameCardEvent.MatchUpdated -> flow {
                // Only offer matches refresh these fields; other matches go straight to the bloc.
                if (event.match is MatchOffer) {
                    emit(
                        currentState.copy(
                            maxRounds = event.match.maxRounds,
                            isStartable = isStartable(
                                match = event.match,
                                actorUserId = currentState.actorUser.userId,
                            ),
                        )
                    )
                }
                // Passing this collector makes the bloc's states arrive in the same flow, after
                // the offer state above.
                bloc.handleEvent(event = event, scope = this@mapEventToState, flowCollector = this)
            }
            else -> this@GameCardOffer.bloc.handleEvent(scope = this, event = event)
        }
    }

    suspend fun createInitialState(
        actorUser: User,
        matchContext: MatchOfferContext,
        players: List<GameCardPlayer>,
        onlineStatus: Map<String, OnlineStatus>,
        group: Group,
    ): GameCardState.Offer {
        // Only matches without a group key get an invitation link; group matches keep it null.
        val invitationLink = when {
            matchContext.groupKey != null -> null
            else -> invitation.createInvitationLink(
                null,
                gameId = matchContext.gameId,
                privateMatchOfferId = matchContext.matchOfferId,
            )
        }

        return GameCardState.Offer(
            actorUser = actorUser,
            players = players,
            matchContext = matchContext,
            invitationLink = invitationLink,
            group = group,
            onlineStatus = onlineStatus,
        )
    }

    private fun isStartable(match: MatchOffer, actorUserId: String): Boolean {
        return when {
            // With creator "a", minPlayerCount 2 and two players in an unstarted offer, "a" gets
            // true; with one player, or for any other user, the result is false.
            actorUserId != match.creatorId -> false
            else -> match.minPlayerCount <= match.players.size && !match.started
        }
    }
}
