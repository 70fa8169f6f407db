/*
 * Supplies the fixed pieces of an invite row in the friends search view: a small add badge, a
 * placeholder avatar that carries that badge, and headline and subline text. The avatar lambda
 * reads the badge lambda when it runs, so the badge appears in the avatar's outer content.
 */
package com.obledex.app.feature.friends.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserRowHeadline
import com.obledex.app.compose.ui.UserRowSubline
import com.obledex.app.ui.assets.R

/**
 * Holds the composable lambdas of the friends search view as singletons,
 * so they are not recreated on every recomposition.
 */
internal object ComposableSingletonsFriendsSearchView {
    /**
     * Needs a BoxScope receiver for align, which places the badge at the avatar's top-end corner.
     */
    val `lambda-1`: @Composable (BoxScope.() -> Unit) = @Composable {
        // A null contentDescription makes the icon decorative for accessibility services;
        // background after size fills the 18dp circle.
        Icon(
            painter = painterResource(id = R.drawable.icon_add),
            contentDescription = null,
            tint = EloTheme.colors.baseColor,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(18.dp)
                .background(EloTheme.colors.primaryColor, CircleShape)
        )
    }
    val `lambda-2`: @Composable (() -> Unit) = @Composable {
        // Loads the placeholder from the app's bundled assets through an android_asset file URL.
        Avatar(
            url = "file:///android_asset/avatars/placeholder.png",
            modifier = Modifier.fillMaxSize(),
            outerContent = `lambda-1`
        )
    }
    val `lambda-3`: @Composable (ColumnScope.() -> Unit) = @Composable {
        // These strings come from the friends feature's R, not the imported assets R.
        UserRowHeadline(text = stringResource(com.obledex.app.feature.friends.R.string.friends_search_invite_headline))
        UserRowSubline(text = stringResource(com.obledex.app.feature.friends.R.string.friends_search_invite_subline))
    }
}
