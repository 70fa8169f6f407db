/*
 * Holds one top-level composable lambda, run with a BoxScope receiver, that draws the close
 * drawable as a 24 dp icon with no content description.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.assets.R

/**
 * As a top-level value, one lambda instance is kept and reused; with contentDescription null, the
 * icon carries no accessibility text.
 */
@Suppress("ktlint:standard:property-naming")
internal val groupChatDescriptionCloseIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.icon_close),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
    )
}
