/*
 * Stores the search icon as a composable lambda value.
 */
package com.obledex.app.feature.friends.ui.friends

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.obledex.app.ui.assets.R

/**
 * The icon is decorative, with default size and tint.
 */
internal val friendsViewSearchIcon: @Composable () -> Unit = {
  Icon(painterResource(R.drawable.icon_search), null)
}
