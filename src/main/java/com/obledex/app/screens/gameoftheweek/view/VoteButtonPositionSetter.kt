/*
 * Callback for onGloballyPositioned that stores each LayoutCoordinates it receives in the shared
 * state, replacing the previous value.
 */
package com.obledex.app.screens.gameoftheweek.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class VoteButtonPositionSetter(
    private val voteButtonCoordinates: MutableState<LayoutCoordinates?>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(it: LayoutCoordinates) {
        voteButtonCoordinates.value = it
    }
}
