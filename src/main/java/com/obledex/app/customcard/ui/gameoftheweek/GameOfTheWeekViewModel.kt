/*
 * Backs a custom card for a game of the week, holding the challenge, its game package and package
 * JSON in a State that never changes. A Play event opens that package's game profile and then
 * takes this card off the shared card stack. A Consume event only calls the supplied consume
 * callback. Neither event flow emits a new State.
 */
package com.obledex.app.customcard.ui.gameoftheweek

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class GameOfTheWeekViewModel(
    gameOfTheWeek: GameOfTheWeek,
    gamePackage: GamePackage,
    packageJson: PackageJson,
    val navigator: EloNavigation,
    val cardStack: CardStack,
    val consume: () -> Unit
) : Bloc<GameOfTheWeekViewModel.State, GameOfTheWeekViewModel.Event>(
    State(gameOfTheWeek, gamePackage, packageJson)
), CardModel {

    data class State(
        val gameOfTheWeek: GameOfTheWeek,
        val gamePackage: GamePackage,
        val packageJson: PackageJson
    )

    sealed class Event {
        object Play : Event()
        object Consume : Event()
    }

    override val screenName: ScreenName = ScreenName.GameOfTheWeekCustomCard

    init {
        start()
    }

    override fun mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.Play -> flow {
                // Navigation goes out first, using the package id from the current state, and the
                // card is removed afterwards in the same flow.
                navigator.navigate(
                    ScreenName.GameProfile,
                    GameProfileArgs(currentState.gamePackage.id)
                )
                cardStack.removeCard(this@GameOfTheWeekViewModel)
            }
            is Event.Consume -> flow {
                consume.invoke()
            }
            else -> emptyFlow()
        }
    }

    /**
     * The card can be removed only when onTopCardDown is true. A false value keeps it in the
     * stack.
     */
    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        return onTopCardDown
    }

}
