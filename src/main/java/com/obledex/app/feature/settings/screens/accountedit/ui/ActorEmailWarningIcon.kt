/*
 * Draws the warning drawable as a decorative icon, because a null content description means screen
 * readers skip it.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.ui.assets.R

@Composable
fun ActorEmailWarningIcon(currentMailAddress: MailAddress) {
    Icon(
        painter = painterResource(id = R.drawable.icon_warning),
        contentDescription = null,
        tint = if (currentMailAddress.softBounce) EloTheme.colors.warningColor2 else EloTheme.colors.warningColor
    )
}
