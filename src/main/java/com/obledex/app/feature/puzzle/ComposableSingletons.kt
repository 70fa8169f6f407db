/*
 * Holds one shared, argument-free composable lambda for each of six puzzle screens, and each
 * lambda just calls its screen's composable with default parameters. Because each is a val on an
 * object, every read returns the same lambda instance rather than building a new one. The object
 * holds no other state.
 */
package com.obledex.app.feature.puzzle

import androidx.compose.runtime.Composable
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzle
import com.obledex.app.feature.puzzle.ui.finisheddailypuzzles.DailyPuzzlesFinished
import com.obledex.app.feature.puzzle.ui.match.PuzzleMatch
import com.obledex.app.feature.puzzle.ui.onboardingpuzzle.OnboardingPuzzle
import com.obledex.app.feature.puzzle.ui.puzzlegamestatus.PuzzleGameStatusList
import com.obledex.app.feature.puzzle.ui.puzzlelist.PuzzleList

internal object ComposableSingletons {
    val lambdaOnboardingPuzzle: @Composable () -> Unit = { OnboardingPuzzle() }

    val lambdaDailyPuzzle: @Composable () -> Unit = { DailyPuzzle() }

    val lambdaDailyPuzzlesFinished: @Composable () -> Unit = { DailyPuzzlesFinished() }

    val lambdaPuzzleList: @Composable () -> Unit = { PuzzleList() }

    val lambdaPuzzleMatch: @Composable () -> Unit = { PuzzleMatch() }

    val lambdaPuzzleGameStatusList: @Composable () -> Unit = { PuzzleGameStatusList() }

}
