/*
 * Holds one composable lambda that draws the edit icon at 24dp, tinted with the theme's
 * contentColor. Because it is a val of an object, it is created once and the same instance can be
 * reused.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

/**
 * Composable lambdas shared by [ActorEmailAddressBanner].
 */
object ComposableSingletonsActorEmailAddressBannerKt {

    /**
     * Edit icon shown in the [ActorEmailAddressBanner].
     */
    @Suppress("ktlint:standard:internal-underscore-visibility")
    internal val `lambda$1795614207`: @Composable () -> Unit = @Composable {
        // A null contentDescription leaves the icon without an accessibility label.
        Icon(
            painter = painterResource(id = R.drawable.icon_edit),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = EloTheme.colors.contentColor
        )
    }
}
