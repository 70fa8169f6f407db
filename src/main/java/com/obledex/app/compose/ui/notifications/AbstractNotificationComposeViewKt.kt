/*
 * Provides a default layout for notification bodies. It is a full-width row with an optional
 * background, fixed padding of 15dp horizontally and 10dp vertically, and children placed from the
 * start and centered vertically. It also supplies the theme's content color to the caller's row
 * content.
 */
@file:JvmName("AbstractNotificationComposeViewKt")

package com.obledex.app.compose.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme

@Composable
fun DefaultNotification(
    modifier: Modifier = Modifier,
    background: Color = EloTheme.colors.baseColor,
    content: @Composable RowScope.() -> Unit
) {
    // Children that read `LocalContentColor`, such as text or icons, default to the theme's
    // content color inside this row.
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        // The caller's modifier comes first, followed by full width, background and then padding.
        // Because the background is applied before the padding, it also fills the padded area.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .then(
                    if (background != Color.Unspecified) {
                        // Only a specified color adds a background. Passing `Color.Unspecified`
                        // leaves the row without one.
                        Modifier.background(background)
                    } else {
                        Modifier
                    }
                )
                .padding(horizontal = 15.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
