/*
 * Holds one composable lambda, created once as a val of an object, that draws the 24dp camera icon
 * tinted with the theme's contentColor for the profile picture upload button.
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
 * Composable lambdas shared by [ActorProfileUploadProfilePicture].
 */
object ComposableSingletonsActorProfileUploadProfilePictureKt {

    /**
     * Camera icon of the upload button in the [ActorProfileUploadProfilePicture].
     */
    @Suppress("ktlint:standard:internal-underscore-visibility")
    internal val `lambda$1360391762`: @Composable () -> Unit = @Composable {
        // Because contentDescription is null, the icon carries no accessibility label of its own.
        Icon(
            painter = painterResource(id = R.drawable.icon_camera),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = EloTheme.colors.contentColor
        )
    }
}
