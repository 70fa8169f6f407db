/*
 * Supplies fixed composable lambdas for the subscription details screen. Those typed on
 * LazyItemScope are list-item content, and those typed on BoxScope are icon content. Each one
 * resolves its strings, drawables and theme values when it composes, so it picks up the current
 * locale and theme. `lambda-4` reuses `lambda-3` as its icon slot.
 */
package com.obledex.app.billing.ui.subscriptiondetails

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R as AssetsR

/**
 * The 40dp horizontal padding keeps the centered h5 headline away from the edges of the full-width
 * row.
 */
internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
    val text = stringResource(
        id = R.string.subscription_details_supporter_headline,
    )
    val modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 40.dp)
    Text(
        text = text,
        modifier = modifier,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.h5,
    )
}

/**
 * Passes warningColor2 as iconColor to DefaultIcon.
 */
internal val `lambda-2`: @Composable BoxScope.() -> Unit = {
    DefaultIcon(
        AssetsR.drawable.icon_favorite_filled,
        iconColor = EloTheme.colors.warningColor2,
    )
}

/**
 * Calls Icon directly rather than DefaultIcon, setting its own 30dp size and the theme
 * contentColor tint. Its null contentDescription leaves it without an accessibility label.
 */
internal val `lambda-3`: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(id = AssetsR.drawable.icon_jewelo_lines),
        contentDescription = null,
        modifier = Modifier.size(30.dp),
        tint = EloTheme.colors.contentColor,
    )
}

/**
 * Builds benefit row 4 from its headline and subline strings, with `lambda-3` as the icon.
 */
internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
    Item(
        headline = stringResource(
            id = R.string.subscription_details_benefit_headline_4,
        ),
        subline = stringResource(
            id = R.string.subscription_details_benefit_subline_4,
        ),
        icon = `lambda-3`,
    )
}

/**
 * Unlike `lambda-2`, this passes no iconColor, so DefaultIcon's default for that parameter
 * applies.
 */
internal val `lambda-5`: @Composable BoxScope.() -> Unit = {
    DefaultIcon(
        AssetsR.drawable.icon_gift,
    )
}
