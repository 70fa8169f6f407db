/*
 * Holds a composable lambda with a BoxScope receiver that shows the group_chat_disabled_message
 * string as italic caption text, faded from the theme content color.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.groups.R

/**
 * The BoxScope receiver is what makes Modifier.align available here; the text is centered
 * vertically against the box's start edge and inset 20 dp, and its color keeps the theme content
 * color with alpha lowered to 0.7.
 */
@Suppress("ktlint:standard:property-naming")
internal val groupChatDisabledMessage: @Composable BoxScope.() -> Unit = {
    Text(
        text = stringResource(R.string.group_chat_disabled_message),
        style = EloTheme.typography.caption,
        color = EloTheme.colors.contentColor.copy(alpha = 0.7f),
        fontStyle = FontStyle.Italic,
        modifier = Modifier
            .align(alignment = Alignment.CenterStart)
            .padding(start = 20.dp),
    )
}
