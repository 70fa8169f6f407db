/*
 * Holds composable lambdas as vals in nested singleton objects, so each lambda is created once and
 * reused instead of being rebuilt on every recomposition. The lambdas are a text in the theme's
 * neutral dark colour and body2 style, a send icon button, and an empty composable.
 */
package com.obledex.app.screens.compose

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.chat.R
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme

internal object ComposableSingletons {
    internal object ComposeTestUiKt {
        val lambda_1: @Composable () -> Unit = {
            Text(
                text = "Hier Text eingeben...",
                color = EloTheme.colors.neutralDarkColor,
                style = EloTheme.typography.body2,
            )
        }

        /**
         * Color.Unspecified is passed positionally as the second argument, and onClick is an empty
         * lambda, so pressing the button has no effect; the minimum height is 56 dp.
         */
        val lambda_2: @Composable () -> Unit = {
            EloIconButton(
                icon = painterResource(id = R.drawable.icon_send),
                Color.Unspecified,
                onClick = {},
                modifier = Modifier.defaultMinSize(minHeight = 56.dp),
                contentColor = EloTheme.colors.contentColor,
                enabled = true,
            )
        }
    }

    internal object ComposeTestViewKt {
        /**
         * Emits no UI when invoked.
         */
        val lambda_1: @Composable () -> Unit = {}
    }
}
