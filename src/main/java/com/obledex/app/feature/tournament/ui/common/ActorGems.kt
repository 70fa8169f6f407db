/*
 * Shows a gem count as text beside a gem icon, and builds a state that moves a jewel count toward
 * new values. The icon can write its on-screen layout coordinates into state the caller supplies.
 * The state from rememberJewelsState holds the count on screen. That count jumps on its first
 * value and on any drop, and counts up over three seconds on any rise.
 */
package com.obledex.app.feature.tournament.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.tournament.R

@Composable
fun ActorGems(
    gemCount: Int,
    modifier: Modifier = Modifier,
    actorGemsCoordinates: MutableState<LayoutCoordinates?>? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.integer_label, gemCount),
            modifier = Modifier.padding(end = 4.dp),
            style = EloTheme.typography.button,
        )
        Icon(
            painter = painterResource(R.drawable.icon_gem),
            contentDescription = null,
            modifier = Modifier.size(30.dp)
                .run {
                    // When a holder is passed, the icon's coordinates are written into it after
                    // each global layout pass; with null the modifier chain is returned unchanged.
                    if (actorGemsCoordinates != null) {
                        onGloballyPositioned {
                            actorGemsCoordinates.value = it
                        }
                    } else {
                        this
                    }
                },
            tint = Color.Unspecified,
        )
    }
}

@Composable
fun rememberJewelsState(
    jewels: Int?,
): State<Int?> {
    // The block restarts whenever jewels changes, while value keeps the count last shown, so each
    // run starts from what is on screen.
    return produceState<Int?>(null, jewels) {
        // A null count leaves the shown value as it is.
        if (jewels == null) {
            return@produceState
        }
        // The first non-null count is shown at once, with no animation.
        if (value == null) {
            value = jewels
            return@produceState
        }
        // A drop is shown at once, so only rises animate; for example 10 then 4 shows 4 straight
        // away.
        if (jewels < (value ?: 0)) {
            value = jewels
            return@produceState
        }
        // The animation starts from the shown value, so if jewels changes mid-count the next run
        // continues from the number reached.
        val diffAnimatable = Animatable(
            initialValue = value ?: 0,
            typeConverter = Int.VectorConverter,
        )
        // Each frame copies the animated integer into the produced state; going from 10 to 25
        // passes through the numbers between over 3000 ms.
        diffAnimatable.animateTo(
            targetValue = jewels,
            animationSpec = tween(3000),
        ) { this@produceState.value = this.value }
    }
}
