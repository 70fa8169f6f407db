/*
 * Optionally carries a bounds animation spec for a shared element transition.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.ui.geometry.Rect

data class SharedElementTransitionSpec(
    val bounds: FiniteAnimationSpec<Rect>? = null
)
