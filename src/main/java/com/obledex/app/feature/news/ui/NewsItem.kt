/*
 * Renders one news entry as a tappable card: a preview image beside a one-line headline and a
 * two-line subline, then a wrapping row of tag chips with the creation date at its end. Tapping
 * anywhere on the card uses the navigator resolved from Koin to open the news screen for the
 * item's blog id. Tags are shown only if they pass the caller's tagFilter, which keeps every tag
 * by default.
 */
package com.obledex.app.feature.news.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.news.R
import com.obledex.app.feature.news.domain.models.NewsItem

import org.koin.compose.koinInject

/**
 * Kept at file level so every chip shares one shape instance instead of building a new one on each
 * recomposition.
 */
private val NewsTagShape = RoundedCornerShape(2.dp)

@Composable
public fun NewsItem(
    item: NewsItem,
    modifier: Modifier = Modifier,
    tagFilter: (String) -> Boolean = { true },
) {
    // Requires an EloNavigation binding in the Koin container when this card is composed.
    val navigation: EloNavigation = koinInject()

    // Because clickable comes before padding in the chain, the touch area also covers the 20dp and
    // 15dp inset, not just the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable {
                // Only the blog id travels in the arguments.
                navigation.navigate(ScreenName.News, NewsArgs(item.blog.id))
            }
            .padding(horizontal = 20.dp, vertical = 15.dp)
    ) {
        Row {
            EloImage(
                data = item.blog.previewUrl ?: EloEmptyStateUris.empty,
                modifier = Modifier
                    .size(height = 50.dp, width = 102.5.dp)
                    .clip(RoundedCornerShape(6.dp))
            )
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(
                    text = item.blog.headline,
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.subtitle1,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = item.subline,
                    color = EloTheme.colors.neutralColor,
                    style = EloTheme.typography.caption,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
        Row(modifier = Modifier.padding(top = 6.dp)) {
            // The filtered list is rebuilt only when the item or the filter instance changes; for
            // example, tags a and b with the filter { it != "a" } show only b.
            val tags = remember(item, tagFilter) { item.blog.tags.filter(tagFilter) }
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                for (tag: String in tags) {
                    Text(
                        text = tag,
                        modifier = Modifier
                            .background(
                                color = EloTheme.colors.neutralLightColor,
                                shape = NewsTagShape
                            )
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        color = EloTheme.colors.contentColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.overline,
                    )
                }
            }
            Text(
                text = stringResource(R.string.news_item_creation_date, item.blog.creationDate),
                modifier = Modifier.padding(start = 4.dp),
                color = EloTheme.colors.neutralColor,
                style = EloTheme.typography.caption,
            )
        }
    }
}
