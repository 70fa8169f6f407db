/*
 * Backs a tutorial screen about an inactive actor, whose fixed state is the PlayerData carried in
 * the navigation destination's args. A click only navigates back from that destination. When the
 * view model is disposed, it records in private preferences that the dialog was shown, keeping one
 * bit per opponent kind so each kind is marked on its own.
 */
package com.obledex.app.feature.opengames.ui.actorinactivetutorial

import android.content.Context
import android.content.SharedPreferences

import com.obledex.app.core.android.utils.int
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.opengames.model.OpenGameItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Building the initial state throws IllegalArgumentException if destination args are null or are
 * not an OpenGameItem.PlayerData, so the screen must be opened with that payload.
 */
class ActorInactiveTutorialViewModel(
    private val destination: NavigationDestination,
    context: Context,
    private val navigator: EloNavigation,
    private val applicationScope: ApplicationScope
) :
    Bloc<ActorInactiveTutorialViewModel.State, ActorInactiveTutorialViewModel.Event>(
        State(
            playerData = requireNotNull(
                requireNotNull(destination.args) { "no args provided" } as? OpenGameItem.PlayerData
            ) { "unable to cast args to ${OpenGameItem.PlayerData::class.java.simpleName}" }
        )
    ),
    ScreenViewModel {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("elo-onboarding", Context.MODE_PRIVATE)

    // Bit flags: 1 for regular opponents, 2 for random opponents
    private var actorInactiveDialogDisplayed: Int by preferences.int(
        "actor_inactive_dialog_displayed_flags"
    )

    init {
        start()
    }

    sealed class Event {
        object OnClick : Event()
    }

    data class State(val playerData: OpenGameItem.PlayerData)

    // The flow emits nothing; OnClick only calls goBack, so the state stays the initial
    // PlayerData.
    override fun mapEventToState(event: Event): Flow<State> = flow {
        when (event) {
            is Event.OnClick -> navigator.goBack(destination)
        }
    }

    override fun dispose() {
        super.dispose()

        // Save display after destruction
        applicationScope.launch {
            val playerType = currentState.playerData.player.type
            // OR keeps bits already stored: with 1 saved, a Random player gives 2 or 1 = 3, and
            // showing it again leaves 3.
            actorInactiveDialogDisplayed = when (playerType) {
                PlayerType.Random -> 2
                else -> 1
            } or actorInactiveDialogDisplayed
        }
    }
}
