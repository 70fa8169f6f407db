/*
 * Drives a pool-match notification through its states: it starts in Offer, a Join event moves it
 * through Joining to either MatchCreated or JoinFailed, and from JoinFailed a CreateMatch event
 * tries a fresh match against a random player. GotoSubscription emits MatchCreated and then opens
 * the subscription screen. Each successful path hands the match to showMatch, which navigates on
 * the application scope. A gameId of "dummy" skips every manager call and fails after a short
 * delay.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.createMatch
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.IdUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class PoolMatchNotificationBloc(
    private val actorUserId: String,
    private val poolMatch: PoolMatchNotification,
    private val actorManager: ActorManager,
    private val matchManager: MatchManager,
    private val gameManager: GameManager,
    private val navigation: EloNavigation,
    private val gameCardManager: GameCardManager,
    private val applicationScope: ApplicationScope
): AnyBloc<PoolMatchNotificationState>(
    initialState = PoolMatchNotificationState.Offer(poolMatch)
) {
    private val logger: Logger = EloLogger()
    /**
     * Tags every log line from this instance with the notification's string form, so logs of
     * different notifications can be told apart.
     */
    private val marker = Marker(poolMatch.toString())

    init {
        start()
    }

    override fun dispose() {
        logger.debug(marker = marker) { "dispose" }
        super.dispose()
    }

    /**
     * Join is acted on only while the state is Offer, and CreateMatch only while it is JoinFailed;
     * in any other state they emit nothing. Any other event type maps to an empty flow.
     */
    override fun CoroutineScope.mapEventToState(event: Any): Flow<PoolMatchNotificationState> = when(event) {
        is PoolMatchNotificationEvent.Join -> flow {
            (currentState as? PoolMatchNotificationState.Offer)?.let {

                emit(PoolMatchNotificationState.Joining(currentState.poolMatch))

                if(poolMatch.gameId != "dummy"){
                    try {
                        val match = matchManager.joinPoolMatch(poolMatch.matchId, poolMatch.round, rematch = false)

                        if(match == null) {
                            // The flag is true only when the notification has no challengeId and
                            // the actor is not premium; for example, a null challengeId with a
                            // premium actor gives false.
                            emit(PoolMatchNotificationState.JoinFailed(poolMatch, poolMatch.challengeId == null && !actorManager.isPremium()))
                            return@flow
                        }

                        // showMatch launches and returns at once, so MatchCreated is emitted
                        // before navigation to the match has finished.
                        showMatch(match as MatchContext)

                        emit(PoolMatchNotificationState.MatchCreated(currentState.poolMatch))
                    }catch (e: Throwable){
                        // Cancellation ends the flow silently instead of reporting JoinFailed.
                        if(e is CancellationException)
                            return@flow

                        emit(PoolMatchNotificationState.JoinFailed(poolMatch, poolMatch.challengeId == null && !actorManager.isPremium()))
                    }
                }else{
                    // The dummy branch waits 1.5 s, then fails with the flag always false.
                    delay(1500)
                    emit(PoolMatchNotificationState.JoinFailed(poolMatch, false))
                }
            }
        }
        is PoolMatchNotificationEvent.CreateMatch -> flow {
            (currentState as? PoolMatchNotificationState.JoinFailed)?.let {
                emit(PoolMatchNotificationState.CreatingMatch(currentState.poolMatch))
                if(poolMatch.gameId != "dummy"){
                    try {
                        // Builds a new match with a freshly generated id at round 1, keeping the
                        // notification's challengeId, with the actor as the User player and a
                        // Random opponent.
                        val result = gameManager.createMatch(
                            gameId = poolMatch.gameId,
                            matchId = IdUtils.generateId(),
                            round = 1,
                            challengeId = poolMatch.challengeId,
                            participants = listOf(
                                RemoteMatchApi.CreateMatchPlayer(
                                    playerType = PlayerType.User,
                                    playerId = actorUserId
                                ),
                                RemoteMatchApi.CreateMatchPlayer(
                                    playerType = PlayerType.Random
                                )
                            ),
                            pushNotification = true
                        )

                        // A null result shows nothing, but MatchCreated is still emitted below.
                        result?.let {
                            showMatch(it)
                        }

                        emit(PoolMatchNotificationState.MatchCreated(currentState.poolMatch))

                    }catch (e: Throwable) {
                        // As in Join, cancellation returns without emitting Error.
                        if(e is CancellationException)
                            return@flow

                        // Any other failure is kept in the Error state together with its
                        // exception.
                        emit(PoolMatchNotificationState.Error(currentState.poolMatch, e))
                    }
                }else{
                    delay(750)
                    // The dummy branch waits 750 ms and always ends in Error with an
                    // IllegalArgumentException.
                    emit(PoolMatchNotificationState.Error(currentState.poolMatch, IllegalArgumentException()))
                }

            }
        }
        is PoolMatchNotificationEvent.GotoSubscription -> flow {
            // Unlike the other events, this works from any state.
            emit(PoolMatchNotificationState.MatchCreated(currentState.poolMatch))
            navigation.navigate(ScreenName.Subscription, SubscriptionOrigin.PoolMatchNotification)
        }
        else -> emptyFlow()
    }

    private fun showMatch(matchContext: MatchContext){
        // Runs on the application scope rather than the bloc, so navigation carries on after the
        // bloc is disposed.
        applicationScope.launch {
            //navigate to card stack as root
            navigation.goBackToRoot()
            // Waits until the back stack is at its root before showing the game, so the card stack
            // is opened on top of the root screen.
            navigation.awaitRoot()

            logger.debug(marker = marker) { "showMatch: $matchContext" }

            gameCardManager.showGame(matchContext, true)
            navigation.navigate(ScreenName.CardStack)
        }
    }
}
