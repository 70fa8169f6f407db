/*
 * Holds the UI state of the results screen: the animation stage, the info box page shown, and the
 * content alpha. Compose snapshot state backs these values, so a change to any of them triggers
 * recomposition. showNextInfoPage steps the info box through the scoring contexts, and
 * withGameOfTheWeek decides whether that step is included.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.setValue
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardPlayer

class ResultsState(
    val onEvent: (GameCardEvent) -> Unit,
) {
    /**
     * Referential equality means assigning a new stage object recomposes even when it equals the
     * old one by equals().
     */
    private val stageState = mutableStateOf<ResultsAnimationStage>(ResultsAnimationStage.Initializing, referentialEqualityPolicy())
    private val infoBoxPageState = mutableStateOf<GameCardState.PlayerResult.ScoringContext?>(null)
    val contentAlpha: MutableState<Float> = mutableStateOf(0f)
    var stage by stageState
    var infoBoxPage by infoBoxPageState

    /**
     * Plain fields, not snapshot state, so changing them does not trigger recomposition.
     */
    internal var newbieQuit: GameCardPlayer? = null
    internal var withGameOfTheWeek = false

    fun showNextInfoPage() {
        // Cycles null, Series, GameOfTheWeek (only when withGameOfTheWeek is true), Total, then
        // back to null. With the flag false, four calls go Series, Total, null, Series.
        infoBoxPage = when (infoBoxPage) {
            null -> GameCardState.PlayerResult.ScoringContext.Series
            GameCardState.PlayerResult.ScoringContext.Series -> {
                if (withGameOfTheWeek) GameCardState.PlayerResult.ScoringContext.GameOfTheWeek
                else GameCardState.PlayerResult.ScoringContext.Total
            }
            GameCardState.PlayerResult.ScoringContext.GameOfTheWeek -> GameCardState.PlayerResult.ScoringContext.Total
            GameCardState.PlayerResult.ScoringContext.Total -> null
        }
    }
}
