/*
 * Holds Compose content for the tournaments screen as lambdas stored once in a single object, so
 * callers reuse the same instances instead of building new ones on each recomposition. Most of
 * them are LazyItemScope item bodies for a lazy list: dividers, section headers, a locked notice
 * and a show-all button. One renders a TournamentsViewModel.Event through Notification, and one
 * draws an icon. The values share no state; only the show-all item pulls a dependency from Koin
 * while it composes.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel

import org.koin.compose.koinInject

/**
 * Composable lambdas shared by the tournaments screen.
 */
object ComposableSingletonsTournamentsViewKt {
    /**
     * Divider item with 20dp above and 12dp below; the items at 46 and 93 are identical, so a
     * spacing change must be made in all three.
     */
    internal val `lambda$_93089376`: @Composable LazyItemScope.() -> Unit = {
        EloDivider(
            modifier = Modifier.padding(top = 20.dp, bottom = 12.dp),
        )
    }

    /**
     * Passes the event and its clear callback to Notification unchanged; when onCleared runs
     * depends on Notification and on the caller that supplies it.
     */
    internal val `lambda$734844353`: @Composable (TournamentsViewModel.Event, () -> Unit) -> Unit =
        { notification, onCleared ->
            Notification(notification, onCleared)
        }

    internal val `lambda$_1828944100`: @Composable LazyItemScope.() -> Unit = {
        EloDivider(
            modifier = Modifier.padding(top = 20.dp, bottom = 12.dp),
        )
    }

    /**
     * Section header whose 20dp bottom padding separates the title from the first list row.
     */
    internal val `lambda$_527053057`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.puzzle_list_events_headline),
            paddingValues = PaddingValues(bottom = 20.dp),
        )
    }

    /**
     * Full-width notice row shown in place of the regular tournaments.
     */
    internal val `lambda$1598095834`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 15.dp),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false,
        ) {
            // align(Alignment.Center) overrides the box's TopStart alignment for this child, so
            // the text sits centered across the full row width.
            Text(
                text = stringResource(R.string.tournaments_regular_locked),
                modifier = Modifier.align(Alignment.Center),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body1,
            )
        }
    }

    /**
     * koinInject resolves EloNavigation during composition, and the click lambda below captures
     * that instance.
     */
    internal val `lambda$1164132153`: @Composable LazyItemScope.() -> Unit = {
        val navigation: EloNavigation = koinInject()
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false,
        ) {
            // A click routes to ScreenName.TournamentList, the full list behind this shortened
            // section.
            EloTextButton(
                onClick = {
                    navigation.navigate(ScreenName.TournamentList)
                },
                text = stringResource(R.string.tournaments_show_all_regular),
                color = EloTheme.colors.secondaryColor,
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }

    internal val `lambda$1214741729`: @Composable LazyItemScope.() -> Unit = {
        EloDivider(
            modifier = Modifier.padding(top = 20.dp, bottom = 12.dp),
        )
    }

    /**
     * Header for the finished section, with the same 20dp bottom spacing as the events header.
     */
    internal val `lambda$1436542072`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.events_finished_puzzles_headline),
            paddingValues = PaddingValues(bottom = 20.dp),
        )
    }

    /**
     * A null contentDescription makes accessibility services treat this 34dp icon as decorative.
     */
    internal val `lambda$_2037191948`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_hide),
            contentDescription = null,
            modifier = Modifier.size(34.dp),
            tint = EloTheme.colors.baseColor,
        )
    }
}
