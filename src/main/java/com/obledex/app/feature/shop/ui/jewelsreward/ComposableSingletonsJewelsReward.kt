/*
 * Keeps one stored composable lambda, run with an AnimatedVisibilityScope receiver, that shows the
 * jewels reward message as centered body text inside a rounded, base-colored box.
 */
package com.obledex.app.feature.shop.ui.jewelsreward

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R

@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsJewelsRewardKt {
    /**
     * The receiver ties this content to whatever AnimatedVisibility invokes it, so it shows and
     * hides with that animation, though the body uses no scope members itself.
     */
    val `lambda$-407722076`: @Composable AnimatedVisibilityScope.() -> Unit =
        composableLambdaInstance(-407722076, false, @Composable fun AnimatedVisibilityScope.() {
            // Modifier order matters here: width is capped at 75% of the available space, the
            // background with 20 dp corners is drawn next, and the 24 by 20 dp padding then falls
            // inside it so the text stays clear of the rounded edges.
            Text(
                text = stringResource(R.string.jewels_reward_message),
                modifier =
                    Modifier
                        .fillMaxWidth(0.75f)
                        .background(
                            color = EloTheme.colors.baseColor,
                            shape = RoundedCornerShape(20.dp),
                        )
                        .padding(
                            horizontal = 24.dp,
                            vertical = 20.dp,
                        ),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body2,
            )
        }) as @Composable AnimatedVisibilityScope.() -> Unit
}
