/*
 * Holds three composable lambdas stored as object fields, each created once and shared: a close
 * icon for a box slot, the reward title for a lazy list item, and an "x2" badge shown inside
 * animated visibility.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloPlusBadge
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

object ComposableSingletonsDailyJewelsViewKt {

    /**
     * A fixed 24dp close icon tinted with the theme content color; it has no content description,
     * and the caller's box decides where it sits.
     */
    internal val `lambda$-1690921784`: @Composable (BoxScope.() -> Unit) = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = R.drawable.icon_close),
            contentDescription = null,
            tint = EloTheme.colors.contentColor
        )
    }

    internal val `lambda$531322417`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            stringResource(com.obledex.app.billing.R.string.daily_jewels_reward_title),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1
        )
    }

    internal val `lambda$1615826397`: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        EloPlusBadge(
            text = "x2"
        )
    }
}
