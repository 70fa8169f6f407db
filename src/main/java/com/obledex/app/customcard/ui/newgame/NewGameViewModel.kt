/*
 * Backs a custom card offering a new game, which may be tied to an active puzzle result. State
 * bundles the package, its JSON and that nullable puzzle, and derives whether the card is
 * puzzle-only. A Play event picks a destination from the puzzle's type, navigates there and then
 * removes this card from the card stack. A Consume event only calls the supplied callback, and
 * neither flow emits a new State.
 */
package com.obledex.app.customcard.ui.newgame

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.OnboardingPuzzleArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class NewGameViewModel(
    gamePackage: GamePackage,
    packageJson: PackageJson,
    private val puzzle: GetActivePuzzleUseCase.Result?,
    val navigator: EloNavigation,
    private val cardStack: CardStack,
    val consume: () -> Unit
) : Bloc<NewGameViewModel.State, NewGameViewModel.Event>(
    State(gamePackage, packageJson, puzzle)
), CardModel {

    /**
     * For example, a Daily puzzle on a package tagged PuzzleOnly gives isPuzzleOnly true, while a
     * null puzzle gives false whatever the tags.
     */
    data class State(
        val gamePackage: GamePackage,
        val packageJson: PackageJson,
        val puzzle: GetActivePuzzleUseCase.Result?
    ) {
        // True only when a puzzle is available and the package is tagged as puzzle-only
        val isPuzzleOnly: Boolean =
            puzzle != null && gamePackage.tags.any { it == GameCategory.PuzzleOnly }
    }

    sealed class Event {
        object Play : Event()
        object Consume : Event()
    }

    override val screenName: ScreenName = ScreenName.NewGameCustomCard

    init {
        start()
    }

    override fun mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.Play -> flow {
                // Routing looks only at the puzzle's type, not at isPuzzleOnly. Onboarding and
                // Daily each open their own puzzle screen with the puzzle's id, while null or any
                // other result falls back to the package's game profile.
                when (puzzle) {
                    is GetActivePuzzleUseCase.Result.Onboarding -> {
                        navigator.navigate(
                            ScreenName.OnboardingPuzzle,
                            OnboardingPuzzleArgs(puzzle.puzzleId)
                        )
                    }
                    is GetActivePuzzleUseCase.Result.Daily -> {
                        navigator.navigate(
                            ScreenName.DailyPuzzle,
                            DailyPuzzleArgs(puzzle.puzzleId)
                        )
                    }
                    else -> {
                        navigator.navigate(
                            ScreenName.GameProfile,
                            GameProfileArgs(currentState.gamePackage.id)
                        )
                    }
                }
                // Every Play path ends here, so the card leaves the stack whichever screen was
                // opened.
                cardStack.removeCard(this@NewGameViewModel)
            }
            is Event.Consume -> flow {
                consume.invoke()
            }
            else -> emptyFlow()
        }
    }

    override fun dispose() {
        super.dispose()
    }

    /**
     * The card can be removed only when onTopCardDown is true.
     */
    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        return onTopCardDown
    }

}
