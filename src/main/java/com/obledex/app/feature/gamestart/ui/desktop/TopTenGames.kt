/*
 * Adds one list item, keyed "top_ten_games", to a span-scoped lazy list, showing a headline over a
 * horizontal pager with one page per game in the section. Each page draws a game with a rank
 * badge, and tapping it opens that game's profile through a navigation object that Koin injects
 * while the item is composed.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStartGameColumned

import org.koin.compose.koinInject

fun LazyListSpanScope.topTen(section: GamesSection.TopTen) {
    item("top_ten_games") {
        val navigation = koinInject<EloNavigation>()

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Headline(
                text = stringResource(R.string.games_top_ten_section_headline),
            )
            // The page count is a lambda that the pager reads, so it follows the size of
            // `section.games`; an empty list gives zero pages and no page content runs.
            val pagerState = rememberPagerState(pageCount = {
                section.games.size
            })
            HorizontalPager(
                state = pagerState, modifier = Modifier
                    .padding(top = 15.dp),
                contentPadding = PaddingValues(horizontal = GamesDefaults.rowPadding(LocalWindowSizeClass.current)),
                pageSpacing = 12.dp
            ) {
                // `it` is the page index, from 0 up to size minus one, so this lookup stays inside
                // the list.
                val game = section.games[it]
                GameStartGameColumned(
                    game,
                    // Ranks are 1-based
                    GameBadge.TopTen(it + 1)
                ) {
                    // The click lambda captures this page's `game`, so each page opens the profile
                    // for its own `gameId`.
                    navigation.navigate(ScreenName.GameProfile, GameProfileArgs(game.gameId))
                }
            }

        }
    }
}
