/*
 * Holds a scene's SharedTransitionScope, plus the AnimatedContentScope that avatar drawing needs.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Stable

@Stable
@OptIn(ExperimentalSharedTransitionApi::class)
class SceneScope(val sharedTransitionScope: SharedTransitionScope) {
    /**
     * This starts as null, and only code in the same module can assign it.
     */
    internal var animatedContentScope: AnimatedContentScope? = null
}
