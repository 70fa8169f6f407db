/*
 * Draws a 24dp star icon tinted with the content colour. Each time the icon is globally
 * positioned, VoteButtonPositionSetter writes its layout coordinates into the shared
 * voteButtonCoordinates state, so readers of that state see the latest position.
 */
package com.obledex.app.screens.gameoftheweek.view

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloColors
import com.obledex.app.ui.assets.R as UiR

class VoteButtonIcon(
    private val colors: EloColors,
    private val voteButtonCoordinates: MutableState<LayoutCoordinates?>,
) {

    @Composable
    fun Content() {
        // The setter is remembered so that the same instance is passed to onGloballyPositioned
        // across recompositions.
        val positionSetter = remember { VoteButtonPositionSetter(voteButtonCoordinates) }
        Icon(
            painter = painterResource(UiR.drawable.icon_star),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .onGloballyPositioned(positionSetter),
            tint = colors.contentColor,
        )
    }
}
