/*
 * Draws caller content centred in a clickable box of at least 36 by 36 dp, with an unbounded
 * ripple and button semantics. When disabled, the content gets the disabled alpha through
 * LocalContentAlpha and clicks are not delivered.
 */
package com.obledex.app.compose.ui.buttons

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * Half of the 36 dp minimum size, so the ripple circle spans the default button width.
 */
private val RippleRadius = 18.dp

@Composable
fun EloIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable BoxScope.() -> Unit,
) {
    // An enabled button keeps the inherited alpha; a disabled one overrides it so content reading
    // LocalContentAlpha appears dimmed.
    val contentAlpha = if (enabled) LocalContentAlpha.current else ContentAlpha.disabled
    CompositionLocalProvider(LocalContentAlpha provides contentAlpha) {
        Box(
            modifier = modifier
                .defaultMinSize(minWidth = 36.dp, minHeight = 36.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(
                        bounded = false,
                        radius = RippleRadius,
                    ),
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}
