/*
 * Shows a compact teaser row for the newest blog post, or a fallback row when there is none. The
 * public LatestNews resolves EloNavigation from Koin once and passes it, with the caller's
 * modifier, to one of two private composables. The blog row shows a thumbnail with a badge, the
 * headline and a short teaser, and opens the News screen with that blog's id. The fallback row
 * shows fixed string resources and opens the News screen without arguments. In both rows, tapping
 * the row or the chevron button triggers the same navigation.
 */
package com.obledex.app.feature.news.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.NewBadge
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.news.domain.models.Blog
import com.obledex.app.ui.assets.R
import org.koin.compose.koinInject

@Composable
fun LatestNews(blog: Blog?, modifier: Modifier = Modifier) {
    // Resolved here so the private composables receive the navigator as a plain parameter instead
    // of injecting it themselves.
    val navigation = koinInject<EloNavigation>()
    if (blog == null) {
        NoLatestNews(modifier = modifier, navigation = navigation)
    } else {
        // After the null check, blog is smart-cast to Blog, and the extra navigation argument
        // selects the private overload rather than recursing into this one.
        LatestNews(blog = blog, modifier = modifier, navigation = navigation)
    }
}

@Composable
private fun LatestNews(blog: Blog, modifier: Modifier, navigation: EloNavigation) {
    Row(
        modifier = modifier
            .background(EloTheme.colors.primaryLightColor.copy(alpha = 0.5f))
            .clickableNoIndication {
                // The row tap and the chevron button each build the same NewsArgs, so a change to
                // the destination must be made in both places.
                navigation.navigate(ScreenName.News, NewsArgs(id = blog.id))
            }
            .padding(start = 8.dp, end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            // A null previewUrl falls back to the empty-state image; the width of 100dp with
            // aspect ratio 2.048 gives a height of about 48.8dp.
            EloImage(
                data = blog.previewUrl ?: EloEmptyStateUris.empty,
                modifier = Modifier
                    .width(100.dp)
                    .aspectRatio(2.048f)
                    .clip(EloShapes.badge)
            )
            // TopEnd alignment plus an offset of (3dp, -3dp) shifts the badge right and up, so it
            // overhangs the thumbnail's top-right corner.
            NewBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(3.dp, -3.dp),
                textColor = EloTheme.colors.primaryLightColor.copy(alpha = 0.5f),
                textStyle = EloTheme.typography.overlineBold,
            )
        }

        // weight(1f) gives the text column whatever width the image and button leave, so long text
        // is ellipsized instead of pushing the chevron off the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = blog.headline,
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.button,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // When there is no subline, the full content is shown, clipped to two lines.
            Text(
                text = blog.subline ?: blog.content,
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }

        EloIconButton(
            painter = painterResource(R.drawable.icon_chevron_right),
            onClick = { navigation.navigate(ScreenName.News, NewsArgs(id = blog.id)) },
            colors = EloButtonDefaults.secondaryButtonColors(),
        )
    }
}

@Composable
private fun NoLatestNews(modifier: Modifier, navigation: EloNavigation) {
    // Without an image, the row uses a neutral background and a larger start padding of 20dp
    // instead of 8dp.
    Row(
        modifier = modifier
            .background(EloTheme.colors.neutralLightColor.copy(alpha = 0.5f))
            .clickableNoIndication { navigation.navigate(ScreenName.News) }
            .padding(start = 20.dp, end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Vertical padding here is 6dp rather than 20dp, so this row's height comes mostly from
        // the button and the two text lines.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // These texts set no maxLines or overflow, so long translations wrap instead of being
            // cut off.
            Text(
                text = stringResource(com.obledex.app.feature.news.R.string.latest_news_headline),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.button,
            )
            Text(
                text = stringResource(com.obledex.app.feature.news.R.string.latest_news_subline),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.caption,
            )
        }

        // Navigates with no arguments, matching the row's own click action.
        EloIconButton(
            painter = painterResource(R.drawable.icon_chevron_right),
            onClick = { navigation.navigate(ScreenName.News) },
            colors = EloButtonDefaults.secondaryButtonColors(),
        )
    }
}
