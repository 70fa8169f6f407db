/*
 * Shows a user's jewel count beside a gem icon and overlays a ribbon while the user's welcome
 * offer is still valid. The caller may pass a state holder that receives the gem icon's layout
 * coordinates. A separate helper turns a changing, nullable jewel count into display state. That
 * state counts up over three seconds when the count rises and jumps straight to the new number on
 * the first value or on a drop.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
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
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.ui.foundation.R
import com.obledex.app.ui.assets.R as AssetsR

@Composable
fun ActorJewels(
    actor: User,
    jewels: Int,
    modifier: Modifier = Modifier,
    actorGemsCoordinates: MutableState<LayoutCoordinates?>? = null
) {
    Box(modifier) {
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.integer_label, jewels),
                modifier = Modifier.padding(end = 4.dp),
                style = EloTheme.typography.button
            )

            Icon(
                painter = painterResource(id = AssetsR.drawable.icon_gem),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .then(
                        actorGemsCoordinates?.let { target ->
                            Modifier.onGloballyPositioned {
                                // Each time the icon is laid out, its coordinates are written into
                                // the caller's state. With no holder passed, the plain Modifier
                                // adds nothing.
                                target.value = it
                            }
                        }?:Modifier
                    ),
                tint = Color.Unspecified
            )
        }

        // The clock is read only during composition, so the ribbon stays until something
        // recomposes after expiry.
        val currentTimeMillis = EloClock.currentTimeMillis()
        // A missing settings object or date becomes 0, so the check below fails for any positive
        // current time and no ribbon is drawn.
        val welcomeOfferValidTillDate = actor.settings?.welcomeOfferValidTillDate?.epochMillis ?: 0L

        if (currentTimeMillis < welcomeOfferValidTillDate) {
            Icon(
                painter = painterResource(id = AssetsR.drawable.ribbon),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 5.dp, y = -5.dp)
                    .size(24.dp),
                tint = Color.Unspecified
            )
        }
    }
}

@Composable
fun rememberJewelsState(jewels: Int?): State<Int?> {
    // Keyed on jewels, so the block restarts on each new count while value keeps the last shown
    // number.
    return produceState<Int?>(initialValue = null, jewels) {
        // A null count leaves the previously shown number in place.
        if (jewels == null) return@produceState

        // The first non-null count is shown at once with no animation.
        if (value == null) {
            value = jewels
            return@produceState
        }

        // If the jewel count went down, jump directly without animating
        if (jewels < (value ?: 0)) {
            value = jewels
            return@produceState
        }

        // Going from 10 to 40 steps through the integers from 10 up to 40 over 3000 ms. If the
        // count changes mid-animation, this run is cancelled and the next one starts from the
        // partly animated value.
        val animatable = Animatable((value ?: 0), Int.VectorConverter)
        animatable.animateTo(
            targetValue = jewels,
            animationSpec = tween(durationMillis = 3000),
        ) {
            // Inside this block, value means the animatable's, so the qualified label is needed to
            // publish each frame.
            this@produceState.value = this.value
        }
    }
}
