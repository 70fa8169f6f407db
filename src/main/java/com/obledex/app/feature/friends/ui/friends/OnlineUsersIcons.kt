/*
 * Stores a settings icon as a composable lambda with a BoxScope receiver, so it can only be
 * invoked inside a Box content block.
 */
package com.obledex.app.feature.friends.ui.friends

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.assets.R

/**
 * Drawn at 18dp with no content description and the default Icon tint.
 */
internal val onlineUsersSettingsIcon: @Composable BoxScope.() -> Unit = {
  Icon(painterResource(R.drawable.icon_settings), null, Modifier.size(18.dp))
}
