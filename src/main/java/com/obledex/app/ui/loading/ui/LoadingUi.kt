/*
 * Renders the loading screen from a read-only LoadingState and reports back only through onEvent,
 * sending OnStart once when the screen enters composition. The upper area fills all height above
 * the bottom row and shows a wide stripe image sliding back and forth behind a tinted mask, with a
 * claim text beneath it. The bottom row appears only when the state carries an online user count
 * and shows a colored dot next to that count formatted into a string resource.
 */
package com.obledex.app.ui.loading.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.math.MathUtils

import com.obledex.app.compose.ui.CirclePainter
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.withAlpha
import com.obledex.app.feature.legacy.R
import com.obledex.app.ui.assets.AssetUris
import com.obledex.app.ui.loading.bloc.LoadingEvent
import com.obledex.app.ui.loading.bloc.LoadingState

import kotlin.math.sin

@Composable
fun LoadingScreen(
    state: LoadingState,
    onEvent: (LoadingEvent) -> Unit
) {
    // Keyed on Unit, so OnStart is sent once per entry into composition rather than on every
    // recomposition; there is nothing to release on dispose.
    DisposableEffect(key1 = Unit) {
        onEvent(LoadingEvent.OnStart)
        onDispose { }
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives this column all height left over after the bottom row, so the animation
        // stays centered in the remaining space.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // remember keeps the Animatable across recompositions, and the constant effect key
            // starts the animation only once; it then runs until the screen leaves composition.
            // With Reverse repeat it goes 0 to 1 over 4000 ms and back, so a full sweep takes 8
            // seconds.
            val offset = remember { Animatable(0f) }
            LaunchedEffect(key1 = "offset") {
                offset.animateTo(
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        tween(4000, easing = LinearEasing),
                        repeatMode = RepeatMode.Reverse
                    )
                )
            }
            Box(
                modifier = Modifier
                    .size(258.dp, 148.dp)
                    .clipToBounds(),
                contentAlignment = Alignment.Center
            ) {
                // At 683dp the image is far wider than the 258dp box and is clipped to it. x maps
                // progress 0..1 onto -250..250 dp, so 0.5 gives 0dp. y follows the sine of
                // progress times 360 degrees, scaled to 15dp: 0.25 gives +15dp, 0.75 gives -15dp,
                // and 0, 0.5 and 1 give 0.
                EloImage(
                    data = AssetUris.stripes.elo,
                    modifier = Modifier
                        .requiredSize(683.dp, 128.dp)
                        .offset(
                            x = (500f * offset.value - 250f).dp,
                            y = (MathUtils.clamp(
                                sin(Math.toRadians(offset.value * 360.0)),
                                -1.0,
                                1.0
                            ) * 15).toFloat().dp
                        ),
                    contentScale = ContentScale.Crop,
                )
                // Drawn after the stripes, so it lies on top of them across the whole box, tinted
                // with the theme's base color.
                Image(
                    painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.elo_mask),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter = ColorFilter.tint(EloTheme.colors.baseColor)
                )
            }
            // The -30dp offset pulls the claim up toward the animated box; it is drawn at half
            // alpha.
            Text(
                text = stringResource(id = R.string.loading_elo_claim),
                modifier = Modifier.offset(y = (-30).dp),
                color = EloTheme.colors.neutralDarkColor.withAlpha(0.5f),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.h5,
            )
        }
        // A null count hides the whole row; otherwise the count fills the format argument of the
        // string resource.
        state.onlineUserCount?.let { onlineUserCount ->
            Row(
                modifier = Modifier.padding(bottom = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The dot is 9dp and shifted 1dp down so it lines up with the text baseline area;
                // painter and tint use the same online color.
                Icon(
                    painter = CirclePainter(color = EloTheme.colors.onlineColor),
                    contentDescription = null,
                    modifier = Modifier
                        .size(9.dp)
                        .offset(y = 1.dp),
                    tint = EloTheme.colors.onlineColor,
                )
                Text(
                    text = stringResource(
                        id = R.string.loading_users_online,
                        onlineUserCount
                    ),
                    modifier = Modifier.padding(start = 4.dp),
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.subtitle1,
                )
            }
            onlineUserCount
        }
    }
}
