@file:JvmName("PuzzleLeagueColorsKt")

package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.ui.graphics.Color
import com.obledex.app.core.business.gamepackage.GamePackage

// -------------------------------------------------------------------------------------------------------------------------------------------------
//region GamePackage
// -------------------------------------------------------------------------------------------------------------------------------------------------

fun puzzleColors(gamePackage: GamePackage): PuzzleLeagueColors.Colors = PuzzleLeagueColors.Colors(
    background = Color(gamePackage.backgroundColor),
    textColor = Color(gamePackage.textColor)
)

//endregion GamePackage
