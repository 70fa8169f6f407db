/*
 * Draws a loading screen: a striped image that slides sideways and bobs up and down behind a
 * tinted mask, a claim text under it, and, when the state carries a count, an online-users row at
 * the bottom. LoadingScreen sends OnStart once on entering composition and otherwise only reads
 * the state it is given. A single animated value between 0 and 1 drives both offsets of the image.
 */
package com.obledex.app.screens.loading.ui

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
import com.obledex.app.screens.loading.bloc.LoadingEvent
import com.obledex.app.screens.loading.bloc.LoadingState
import com.obledex.app.ui.assets.AssetUris

@Composable
fun LoadingScreen(state: LoadingState, onEvent: (LoadingEvent) -> Unit) {
  // Keyed on Unit, this block runs once each time the screen enters composition, so recomposition
  // does not resend OnStart. Disposal does nothing.
  DisposableEffect(Unit) {
    onEvent(LoadingEvent.OnStart)

    onDispose { }
  }
  Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Bottom,
      horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // weight(1) gives this column all the height the online row leaves free, so the logo is
    // centred in that space.
    Column(
        modifier = Modifier.weight(1.0F),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // remember keeps the same Animatable, starting at 0, across recompositions.
      val removeAtFix = remember { Animatable(0f) }
      // With a constant key the animation starts once and is cancelled when the screen leaves
      // composition. Reverse mode runs the value 0 to 1 over 4000 ms, then back, forever.
      LaunchedEffect("offset") {
        removeAtFix.animateTo(
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(4000, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        )
      }
      // clipToBounds hides whatever part of the much wider stripes image falls outside this
      // 258×148 window.
      Box(
          modifier = Modifier.size(width = 258.dp, height = 148.dp).clipToBounds(),
          contentAlignment = Alignment.Center
      ) {
        // x maps the value linearly to -250..250 dp (0.5 gives 0 dp). y is sin(value×360°)×15, so
        // 0.25 gives 15 dp and 0.75 gives -15 dp. requiredSize keeps 683×128 dp despite the
        // smaller parent.
        EloImage(
            AssetUris.stripes.elo, modifier = Modifier.requiredSize(683.dp, 128.dp).offset(
            x = ((removeAtFix.value * 500).dp - 250.dp),
            y = (MathUtils.clamp(Math.sin(Math.toRadians(removeAtFix.value * 360.0)), -1.0, 1.0) * 15).dp
        ), contentScale = ContentScale.Crop
        )

        // Drawn after the stripes, so this mask, tinted with the base colour, lies on top of them.
        Image(
            painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.elo_mask),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(color = EloTheme.colors.baseColor)
        )
      }

      // The negative offset moves the text 30 dp up towards the logo without changing its layout
      // slot.
      Text(
          stringResource(R.string.loading_elo_claim),
          modifier = Modifier.offset(y = (-30).dp),
          style = EloTheme.typography.h5,
          color = EloTheme.colors.neutralDarkColor
              .withAlpha(0.5f),
          textAlign = TextAlign.Center
      )
    }
    // The row appears only when onlineCount is non-null. The count fills the string's format
    // argument.
    state.onlineCount?.let { count ->
      Row(
          modifier = Modifier.padding(bottom = 20.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically
      ) {
        // The 9 dp dot is nudged 1 dp down to line up with the text.
        Icon(
            painter = CirclePainter(
                EloTheme.colors.onlineColor
            ), contentDescription = null,
            modifier = Modifier
              .size(9.dp)
              .offset(y = 1.dp),
            tint = EloTheme.colors.onlineColor
        )
        Text(
            stringResource(R.string.loading_users_online, count),
            modifier = Modifier.padding(start = 4.dp),
            style = EloTheme.typography.subtitle1,
            color = EloTheme.colors.neutralDarkColor
        )
      }
    }

  }
}
