/*
 * Holds the delete icon for a friends list row as a stored composable lambda, so callers pass it
 * as a value instead of calling a function.
 */
package com.obledex.app.feature.friends.ui.friends

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

/**
 * A null description marks the icon as decorative; size is fixed at 24dp and it is tinted with
 * EloTheme baseColor.
 */
internal val friendsUserItemDeleteIcon: @Composable () -> Unit = {
  Icon(painterResource(R.drawable.icon_delete), null, Modifier.size(24.dp), EloTheme.colors.baseColor)
}
