/*
 * Renders a banner asking the user to upload a profile picture. Its headline and subline come from
 * string resources, its background is the theme's primaryLightColor at half opacity, and its
 * trailing content is a circular camera button whose taps go straight to onClick.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.banner.DefaultBanner
import com.obledex.app.feature.user.R

/**
 * The modifier is passed only to the banner, and onClick is the button's sole action, forwarded
 * without any wrapping.
 */
@Composable
fun ActorProfileUploadProfilePicture(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    DefaultBanner(

        headline = stringResource(R.string.user_profile_picture_upload_headline),
        subline = stringResource(R.string.user_profile_picture_upload_subline),
        backgroundColor = EloTheme.colors.primaryLightColor.copy(alpha = .5F),
        modifier = modifier,
    ) {
        // A fixed 40dp circle holding a 24dp icon; with contentDescription null, accessibility
        // services get no label for the icon.
        FloatingActionButton(
            onClick = onClick,
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            backgroundColor = EloTheme.colors.baseColor,
            content = {
                Icon(
                    painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_camera),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = EloTheme.colors.contentColor
                )
            }
        )
    }
}
