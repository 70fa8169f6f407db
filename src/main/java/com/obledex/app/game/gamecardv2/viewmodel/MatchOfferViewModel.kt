/*
 * Drives the match offer screen before the game starts. The init coroutine loads the actor, the
 * optional group, the invitation link and the entry cost once, and publishes a Loaded state. It
 * then keeps that state in step with later match and actor emissions. User events go through
 * reduce, which returns an immediate state and launches the remote calls on coroutineScope. Events
 * are ignored until the state is Loaded, and isStarting blocks a repeated close, start or accept.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.game.domain.usecases.AcceptMatchOfferCostUseCase
import com.obledex.app.game.domain.usecases.AcceptMatchOfferUseCase
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * True only when all three conditions hold. For example, if the actor is the creator,
 * minPlayerCount is 2, two players have joined and the match has not started, the result is true;
 * with one player it is false. A null actorUserId matches only a null creatorId.
 */
fun MatchOffer.isStartableByActor(actorUserId: String?): Boolean = actorUserId == creatorId && ((players.size) >= minPlayerCount) && !started

// The actor can start the match when listed first among the players
@JvmName("isStartableByFirstPlayer")
internal fun isStartableByActor(
    match: MatchOffer,
    actorId: String,
) = match.players.firstOrNull()?.userId == actorId

class MatchOfferViewModel(
    private val gameCardViewModel: GameCardViewModel,
    private val matchContext: MatchOfferContext,
    private val actorManager: ActorManager,
    private val groupManager: GroupManager,
    private val acceptMatchOffer: AcceptMatchOfferUseCase,
    private val acceptMatchOfferCost: AcceptMatchOfferCostUseCase,
    private val invitation: Invitation,
) : AbstractStateReducerFlowViewModel<MatchOfferViewModel.State, MatchOfferViewModel.Event>(
    initialState = State.Loading,
) {

    val logger = EloLogger()

    sealed interface State {
        object Loading : State

        data class Loaded(
            val actor: User,
            val group: Group?,
            val match: MatchOffer,
            val isStartable: Boolean,
            val invitationLink: InvitationLink? = null,
            val isStarting: Boolean = false,
            val maxRounds: Int? = null,
            val cost: Cost? = null,
            val joinFailed: Boolean = false,
            val updatedMaxRounds: Boolean = false,
        ) : State {
            /**
             * Recomputed from the current players for every Loaded built, including each copy, so
             * it follows joins and removals.
             */
            val actorJoined = match.players.any { it.userId == actor.userId }
        }
    }

    sealed interface Event {
        object CloseMatch : Event
        data class UpdateMatchOfferMaxRounds(val maxRounds: Int?) : Event
        data class StartMatchOffer(val maxRounds: Int? = null) : Event
        object AcceptMatchOffer : Event
        data class RemovePlayer(val userId: String) : Event
    }

    init {
        // Runs once per view model. Both flow collectors below are launched into this coroutine's
        // scope, so they live only as long as it does.
        coroutineScope.launch {
            val actor = actorManager.actorUser()
            val group = matchContext.groupKey?.let {
                // A failed group lookup is swallowed and treated as no group, which also passes a
                // null groupKey into the cost query below.
                runCatching { groupManager.getGroup(it.id, it.type) }.getOrNull()
            }

            // Create an invitation link when the match has no group
            val invitationLink = if (matchContext.groupKey != null) null
            else {
                invitation.createInvitationLink(
                    groupKey = null,
                    gameId = matchContext.gameId,
                    matchOfferId = matchContext.matchOfferId,
                )
            }

            // Computed once here; AcceptMatchOffer reuses this value rather than querying again.
            val cost = acceptMatchOfferCost(
                actorUser = actor,
                gameId = matchContext.gameId,
                creatorId = matchContext.creatorId,
                groupKey = group?.key,
            )

            // Update state
            val match = matchContext.currentMatch
            // Only the creator can start, once enough players have joined and the match has not
            // started.
            val isStartable = match.isStartableByActor(actor.userId)
            updateState {
                State.Loaded(
                    actor = actor,
                    group = group,
                    match = match,
                    isStartable = isStartable,
                    invitationLink = invitationLink,
                    cost = cost,
                )
            }

            // Listen on MatchOffer
            matchContext.match.dropWhile {
                // Skips emissions that are the very same object as the snapshot already published,
                // so the initial state is not applied twice. After the first different snapshot,
                // every later one passes, even a repeat.
                it === match
            }.onEach { match ->
                logger.debug { "onMatchOfferUpdated: $match" }
                // Overwrites maxRounds with the server value, replacing any value set early by
                // UpdateMatchOfferMaxRounds.
                updateStateOf<State.Loaded> {
                    copy(
                        match = match,
                        isStartable = match.isStartableByActor(actor.userId),
                        maxRounds = match.maxRounds,
                    )
                }
            }.launchIn(this)

            // Listen for user ref
            actorManager.actorUser.filterNotNull()
                .dropWhile { it === actor }
                .onEach { user ->
                    updateStateOf<State.Loaded> {
                        copy(actor = user)
                    }
                }
                .launchIn(this)
        }
    }

    override fun reduce(state: State, event: Event): State? {
        // Any event received before loading finishes yields null instead of a new state.
        val loaded = if (state is State.Loaded) state else return null
        return when (event) {
            Event.CloseMatch -> {
                // isStarting acts as a lock. Once close, start or accept has set it, a later close
                // yields null.
                if (loaded.isStarting) null else {
                    logger.debug { "onCloseMatch" }
                    coroutineScope.launch {
                        // Quit match if user is player
                        if (matchContext.currentMatch.players.any { it.userId == loaded.actor.userId }) {
                            // Failures in quitting or acknowledging are discarded, so the card is
                            // dismissed either way. If quitting throws, the acknowledgement is
                            // skipped.
                            runCatching {
                                matchContext.quitMatch(RemoteMatchApi.QuitReason.Surrender)
                                // Acknowledge the match result
                                matchContext.acknowledgeResult(true)
                            }
                        }
                        gameCardViewModel.dismiss()
                    }
                    loaded.copy(isStarting = true)
                }
            }

            is Event.UpdateMatchOfferMaxRounds -> {
                coroutineScope.launch {
                    matchContext.updateMaxRounds(event.maxRounds)
                }
                // Shown at once, before the remote update completes; updatedMaxRounds records that
                // the actor changed the value.
                loaded.copy(
                    maxRounds = event.maxRounds,
                    updatedMaxRounds = true
                )
            }

            is Event.StartMatchOffer -> {
                // Blocked both by a local start in progress and by a match the server already
                // reports as started.
                if (loaded.isStarting || matchContext.currentMatch.started) null
                else {
                    coroutineScope.launch {
                        // Runs before startMatch in the same coroutine, so the round count is sent
                        // before the start request.
                        matchContext.updateMaxRounds(event.maxRounds)
                        matchContext.startMatch(gameCardViewModel.gameContext)
                    }
                    loaded.copy(isStarting = true)
                }
            }

            is Event.AcceptMatchOffer -> {
                if (loaded.isStarting || matchContext.currentMatch.started) null
                else {
                    coroutineScope.launch {
                        val result = acceptMatchOffer(
                            matchOfferId = matchContext.matchOfferId,
                            cost = loaded.cost,
                        )
                        // Only joinFailed reflects the outcome; the isStarting set below stays
                        // true either way.
                        updateStateOf<State.Loaded> {
                            copy(joinFailed = result.isFailure)
                        }
                    }
                    loaded.copy(isStarting = true)
                }
            }

            is Event.RemovePlayer -> {
                coroutineScope.launch {
                    matchContext.removePlayer(event.userId)
                }
                // No local change is made; the removal arrives through the match flow collector in
                // init.
                null
            }
        }
    }

    override fun dispose() {
        super.dispose()
        logger.debug { "dispose" }
    }
}
