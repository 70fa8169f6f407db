/*
 * Holds one composable lambda with a RowScope receiver, so it can only run inside a row content
 * slot. It draws a share icon followed by the invitation-link label.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

/**
 * Composable lambdas shared by [ActorFooter].
 */
object ComposableSingletonsActorFooterKt {

    /**
     * Share icon and label of the invitation link button in the [ActorFooter].
     */
    @Suppress("ktlint:standard:internal-underscore-visibility")
    internal val `lambda$2125067038`: @Composable RowScope.() -> Unit = @Composable {
        // With no tint given, the icon takes the surrounding content color.
        Icon(
            painter = painterResource(id = R.drawable.icon_share),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        // The label text comes from the user feature's resources, and its 4dp start padding
        // separates it from the icon.
        Text(
            text = stringResource(id = com.obledex.app.feature.user.R.string.user_profile_share_invitation_link),
            modifier = Modifier.padding(start = 4.dp)
        )
    }
}
