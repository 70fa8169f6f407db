/*
 * Holds Compose state for the results screen: whether all avatars have moved, which
 * scoring-context info page is open, and a content alpha that starts at 0. Pages cycle from null
 * to Series, to GameOfTheWeek only when withGameOfTheWeek is set, then to Total, and back to null.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.obledex.app.game.gamecardv2.viewmodel.PlayerResult

class ResultsUiState(val playerCount: Int, private var withGameOfTheWeek: Boolean) {
    val allAvatarsMoved: MutableState<Boolean> = mutableStateOf(false)
    private val infoBoxPageState = mutableStateOf<PlayerResult.ScoringContext?>(null)
    /**
     * Backed by mutable state, so composables that read this page recompose when it changes.
     */
    var infoBoxPage: PlayerResult.ScoringContext?
        get() = infoBoxPageState.value
        set(value) {
            infoBoxPageState.value = value
        }
    val contentAlpha: Animatable<Float, AnimationVector1D> = Animatable(0f)

    fun showNextInfoPage() {
        // Example without the game of the week: starting at null, four calls give Series, Total,
        // null, Series.
        infoBoxPage = when (infoBoxPage) {
            null -> PlayerResult.ScoringContext.Series
            PlayerResult.ScoringContext.Series -> {
                if (withGameOfTheWeek) {
                    PlayerResult.ScoringContext.GameOfTheWeek
                } else {
                    PlayerResult.ScoringContext.Total
                }
            }

            PlayerResult.ScoringContext.GameOfTheWeek -> PlayerResult.ScoringContext.Total
            PlayerResult.ScoringContext.Total -> null
        }
    }
}
