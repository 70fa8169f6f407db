/*
 * Shows a test screen of buttons that swap their label for a progress spinner, and defines the
 * button that does this. ButtonTestScreen keeps one nullable id in state. Each button's click
 * stores its own id, and a button spins only while the stored id matches it, so at most one spins
 * at a time. TestButton reads colors and elevation for its enabled state and draws a clickable
 * surface. One animated alpha cross-fades the content row against a spinner. The preview renders
 * one idle and one spinning button with no-op clicks.
 */
package com.obledex.app.ui.test

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButtonColors
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.calculateDefaultWidthFraction

@Composable
fun ButtonTestScreen() {
    // A null id means no button spins. A click on another button replaces the id, so the first
    // button stops spinning.
    var spinningButtonId: String? by remember { mutableStateOf(null) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The spinning flag comes from the shared id. After a tap here the id is "button1", so
        // this button gets true and the second button gets false.
        TestButton(
            onClick = { spinningButtonId = "button1" },
            spinning = spinningButtonId == "button1",
            modifier = Modifier.fillMaxWidth(calculateDefaultWidthFraction(45.dp)),
        ) {
            Text(text = "Width fraction button")
        }

        TestButton(
            onClick = { spinningButtonId = "button2" },
            spinning = spinningButtonId == "button2",
        ) {
            Text(text = "Normal width button")
        }

        // Setting the id to null makes both comparisons false, so both spinners fade out.
        EloTextButton(
            onClick = { spinningButtonId = null },
            text = "Stop spinning",
            color = EloTheme.colors.contentColor,
        )
    }
}

@Composable
fun TestButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    spinning: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = TitleShape,
    border: BorderStroke? = null,
    colors: EloButtonColors = EloButtonDefaults.gradientButtonColors(),
    contentPadding: PaddingValues = EloButtonDefaults.contentPadding,
    content: @Composable RowScope.() -> Unit
) {
    val contentColor by colors.contentColor(enabled)
    val backgroundColor by colors.backgroundColor(enabled)
    // If elevation is null, the surface gets 0.dp.
    val elevationValue = elevation?.elevation(enabled, interactionSource)?.value ?: 0.dp

    // The clickable gets no indication, and the Row below draws the ripple through the same
    // interactionSource, so presses are tracked once. When disabled, clicks are off and the whole
    // surface is drawn at 0.3 alpha. Content color is passed opaque, and its own alpha goes
    // through LocalContentAlpha.
    EloSurface(background = backgroundColor,
        modifier = modifier
            .defaultMinSize(
                minWidth = EloButtonDefaults.minWidth,
                minHeight = EloButtonDefaults.minHeight,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                // Clicks are ignored while the spinner is showing.
                onClick = { if (!spinning) onClick() },
                onClickLabel = null,
            )
            .then(
                if (!enabled) Modifier.alpha(0.3f)
                else Modifier
            ),
        shape = shape,
        contentColor = contentColor.copy(alpha = 1f),
        border = border,
        elevation = elevationValue,
        propagateMinConstraints = true) {
        // Button typography overrides the matching fields of the inherited text style.
        val textStyle = LocalTextStyle.current.merge(EloTheme.typography.button)
        CompositionLocalProvider(
            LocalContentAlpha.provides(contentColor.alpha),
            LocalTextStyle.provides(textStyle),
        ) {
            // One value drives both layers: the row uses alpha and the spinner uses 1 - alpha.
            // Midway through the linear tween, both are at 0.5. On first composition the state
            // starts at its target, so a button composed already spinning shows the spinner at
            // once.
            val alpha: Float by animateFloatAsState(
                targetValue = if (spinning) 0f else 1f,
                animationSpec = tween(easing = LinearEasing)
            )
            // The ripple indication comes before padding, so the ripple covers the padded row
            // area.
            Row(
                modifier = Modifier
                    .align(alignment = Alignment.Center)
                    .indication(interactionSource, ripple())
                    .padding(contentPadding)
                    .alpha(alpha),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = content
            )
            // When spinning turns off, alpha climbs back from 0 to 1. The spinner stays composed
            // until alpha reaches 1, so it fades out instead of vanishing.
            if (spinning || alpha < 1f) {
                Box(modifier = Modifier.align(alignment = Alignment.Center)) {
                    // The spinner uses the full contentColor and a fixed 18.dp size, whatever the
                    // button's size.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(alignment = Alignment.Center)
                            .size(18.dp)
                            .alpha(1f - alpha),
                        color = contentColor,
                        strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth,
                    )
                }
            }
        }
    }
}

/**
 * Spinning is fixed here with no state, so clicks change nothing and the second button stays in
 * its spinner state.
 */
@Preview(showSystemUi = true)
@Composable
fun ButtonTestPreview() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TestButton(
            onClick = {},
            spinning = false,
            modifier = Modifier.fillMaxWidth(calculateDefaultWidthFraction(45.dp)),
        ) {
            Text(text = "Width fraction button")
        }

        TestButton(
            onClick = {},
            spinning = true,
        ) {
            Text(text = "Normal width button")
        }
    }
}
