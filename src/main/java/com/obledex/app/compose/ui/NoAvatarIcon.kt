package com.obledex.app.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The avatar shown where there is no user yet: the placeholder image in the avatar shape.
 */
@Composable
fun NoAvatarIcon(modifier: Modifier = Modifier) {
    Avatar(url = null, modifier = modifier)
}
