/*
 * Shows the player's gem count in an animated-visibility slot by passing its captured values to
 * ActorGems; the scope and changed arguments go unused.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

import com.obledex.app.feature.tournament.ui.common.ActorGems

private class ActorGemsContent(
    private val jewelsValue: Int?,
    private val actorGemsCoordinates: MutableState<LayoutCoordinates?>,
    private val dirty: Int
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {

    override fun invoke(visibilityScope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        // A null jewelsValue is shown as 0 gems, and the same coordinates state object is passed
        // straight through.
        ActorGems(
            gems = jewelsValue ?: 0,
            onCoordinatesChange = actorGemsCoordinates,
            composer = composer,
            dirty = dirty and 896
        )
    }
}
