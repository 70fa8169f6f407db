/*
 * Turns main-screen actions into navigation and keeps the main view state in step with the card
 * stack, active matches and offers, and whether the actor has played a game. start launches one
 * parent job that runs three child collectors and then passes each input tuple to onAction, so
 * actions and background updates run side by side in one scope. Updates reach the store only
 * through the output channel, either as a CardStackStateChanged action or through updateState.
 * Cancelling the returned job stops the collectors and the action loop together.
 */
package com.obledex.app.screens.main

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.activeMatchOffers
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.AbstractSideEffect
import com.obledex.app.core.mvi.SideEffectInput
import com.obledex.app.core.mvi.SideEffectLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MainEffect(
    private val cardStack: CardStack,
    private val navigation: EloNavigation,
    private val actorManager: ActorManager,
) : AbstractSideEffect(), KoinComponent {

    private val logger: Logger = EloLogger()

    /**
     * Maps each main-screen action to a navigation call; oldState, newState and output are not
     * read here.
     */
    override fun CoroutineScope.onAction(
        oldState: MainViewState,
        newState: MainViewState,
        action: Any,
        output: SendChannel<Any>,
    ) {
        when (action) {
            // Runs in its own coroutine because getUserId is awaited before choosing a screen.
            MainAction.ExpandCardStackClicked -> launch {
                // With no user id, nothing is navigated.
                val userId = actorManager.getUserId() ?: return@launch

                // An empty stack sends the user to that user's open games, since there is no card
                // to expand.
                if (cardStack.isEmpty()) {
                    navigation.navigate(navigation.openGames(userId))
                } else {
                    navigation.navigate(ScreenName.CardStack)
                }
            }

            MainAction.CollapseCardStackClicked -> {
                // Pops back from the card stack screen rather than pushing another screen.
                navigation.navigatorController.goBack(ScreenName.CardStack)
            }

            MainAction.ShowOpenGames -> {
                navigation.navigate(ScreenName.OpenGames)
            }
        }
    }

    /**
     * Child jobs are launched before the input loop, so they collect for as long as the parent job
     * runs.
     */
    override fun CoroutineScope.start(
        input: ReceiveChannel<SideEffectInput<MainViewState, Any>>,
        stateAccessor: () -> MainViewState,
        output: SendChannel<Any>,
        logger: SideEffectLogger,
    ): Job {
        return launch {
            launch {
                cardStack.store.state.collect {
                    // trySend does not suspend, so the collector never waits on the output
                    // channel.
                    output.trySend(MainAction.CardStackStateChanged(it)).isSuccess
                }
            }

            launch {
                val actorUser = actorManager.actorUser()
                val matchManager: MatchManager = get()
                val offerManager: MatchOfferManager = get()
                // Each source re-emits only when its size changes, so replacing one entry with
                // another leaves matchCount as it was. With 2 matches and 1 offer, matchCount is
                // 3.
                combine(
                    matchManager.activeMatches.distinctUntilChangedBy { it.size },
                    offerManager.activeMatchOffers(actorUser.userId).distinctUntilChangedBy { it.size }
                ) { matches, offers ->
                    "MainEffect".EloLogger().debug {
                        "blahfasel: ${matches.size}; ${offers.values.joinToString()}"
                    }
                    // offers is a map, so its size counts entries.
                    matches.size + offers.size
                }.collect {
                    updateState(output) {
                        copy(matchCount = it)
                    }
                }
            }

            // Track whether the actor has played any game:
            launch {
                val scoreManager = get<ScoringManager>()
                // Reads the first non-null count once, so the flag is set as soon as any score
                // data arrives.
                val hasPlayed = scoreManager.totalPlayedCount.filterNotNull().first() > 0
                updateState(output) {
                    copy(
                        hasActorPlayedAnyGame = hasPlayed
                    )
                }
                // If the count was 0, keep waiting for the first positive value. If the flow ends
                // first, firstOrNull yields null and the flag stays false.
                if (!hasPlayed) {
                    scoreManager.totalPlayedCount.filterNotNull()
                        .firstOrNull { it > 0 }
                        ?.let {
                            updateState(output) { copy(hasActorPlayedAnyGame = true) }
                        }
                }
            }

            // Suspends until the next input arrives and ends when the input channel is closed.
            for ((oldState, newState, action) in input) {
                onAction(oldState, newState, action, output)
            }
        }
    }
}
