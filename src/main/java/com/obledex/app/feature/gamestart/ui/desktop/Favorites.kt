/*
 * Builds the favorites part of the game start list as lazy-list items: an optional
 * game-of-the-week card, a headline, the favorite slots in rows, and an optional subscription
 * banner. Each entry of the section's slot list becomes one cell. A favorite game opens its
 * profile, an invitation bonus tile opens a dialog that may lead to the invite screen, and an
 * empty slot opens favorite selection for its position. Column count, row width fraction and
 * padding come from the window width class and are computed once before any slot row is emitted.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.EloPlusBanner
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.ActiveMatchCount
import com.obledex.app.ui.assets.AssetUris

import org.koin.compose.koinInject

/**
 * Emits items in a fixed order with string keys. activeMatchCount is looked up by gameId, so a
 * game without an entry gets null. withVersion is passed unchanged to both kinds of game card.
 */
internal fun LazyListSpanScope.favorites(
    actor: User,
    section: GamesSection.Favorites,
    activeMatchCount: Map<String, ActiveMatchCount>,
    withVersion: Boolean,
) {
    // When there is no game of the week, no item is emitted, so the favorites headline becomes the
    // first item of the section.
    if (section.gameOfTheWeek != null) {
        item(key = "game_of_the_week", contentType = "game_of_the_week") {
            // The navigator is read inside the item content because a composition local can only
            // be read from a composable scope, and favorites itself is not composable.
            val navigator = LocalNavigator.current
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                val headline = stringResource(id = R.string.favorite_games_headline_gotw)
                Headline(headline, badge = HeadlineBadge.GameOfTheWeek)
                // ranking is the rank only when a ranking exists; otherwise null is passed, as for
                // a missing match count.
                GameOfTheWeek(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .then(GamesDefaults.maxLineSpanItemModifier(windowSizeClass)),
                    game = section.gameOfTheWeek.game,
                    ranking = section.gameOfTheWeek.ranking?.rank,
                    scoring = section.gameOfTheWeek.scoring,
                    activeMatchCount = activeMatchCount[section.gameOfTheWeek.game.gameId],
                    actorVoted = section.gameOfTheWeek.actorVoted,
                    actorUserId = actor.userId,
                    challengeId = section.gameOfTheWeek.challengeId,
                    withVersion = withVersion,
                    onClick = {
                        navigator.navigate(ScreenName.GameProfile, GameProfileArgs(section.gameOfTheWeek.game.gameId))
                    },
                )
            }
        }
    }
    item(key = "favorites_headline", contentType = "headline") {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            val headline = stringResource(id = R.string.favorite_games_headline)
            Headline(headline, badge = HeadlineBadge.Favorite)
            // The subline appears only while allBookmarksOccupied is false for the actor; once it
            // is true, only the headline is shown.
            if (!actor.allBookmarksOccupied) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    text = stringResource(id = R.string.favorite_games_subline),
                    color = EloTheme.colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption,
                )
            }
        }
    }
    // On wider screens four slots form a 2x2 grid, otherwise all slots share one row.
    val columns = when (windowSizeClass.widthSizeClass) {
        // Example: on Expanded with 4 slots, columns is 2; with 3 or 5 slots it is 3. On any other
        // width class it is always 2, whatever the slot count.
        WindowWidthSizeClass.Medium, WindowWidthSizeClass.Expanded -> if (section.slots.size == 4) 2 else 3
        else -> 2
    }
    // The row is narrowed only for two-column layouts on wide screens. Medium gets 60% of the
    // width and Expanded gets 50%, so a 2x2 grid stays compact. Three-column rows and compact
    // screens use the full width.
    val widthRelation = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Medium -> if (columns == 2) 0.6F else 1f
        WindowWidthSizeClass.Expanded -> if (columns == 2) 0.5F else 1f
        else -> 1f
    }
    // When the row is already narrowed by widthRelation, the horizontal padding is 0. Otherwise it
    // uses GamesDefaults.rowPadding, which is also always the case on compact screens. Example:
    // Medium with 4 slots gives 0.6 width and 0.dp padding, and Medium with 3 slots gives full
    // width with rowPadding.
    val modifierContent = when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Medium -> if (columns == 2) 0.dp else GamesDefaults
            .rowPadding(windowSizeClass)

        WindowWidthSizeClass.Expanded -> if (columns == 2) 0.dp else GamesDefaults
            .rowPadding(windowSizeClass)

        else -> GamesDefaults
            .rowPadding(windowSizeClass)
    }
    // The provider lambda gets each row's composables together with maxLineSpan. It wraps them in
    // a Row centered with 12dp gaps, sized by the width fraction and padding above. maxLineSpan is
    // set to the computed column count.
    rows(
        provider = { composables, maxLineSpan ->
            Row(
                modifier = Modifier
                    .fillMaxWidth(widthRelation)
                    .padding(horizontal = modifierContent),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
                content = {
                    DefaultRowContent(composables, maxLineSpan)
                },
            )
        },
        maxLineSpan = columns,
    ) {
        // Keys use the slot's position in the list, so a key follows the position and not the game
        // in it. Moving a game to another slot therefore reuses that position's key.
        section.slots.forEachIndexed { index, slot ->
            item(
                key = "favorite_slot_$index",
                contentType = "favorite_slot",
            ) {
                // Each slot item reads its own navigator, for the same composable-scope reason as
                // the game-of-the-week item.
                val navigator = LocalNavigator.current
                when (slot) {
                    is GamesSection.Favorites.FavoriteGame -> {
                        // The card receives slot.index from the slot itself, while the item key
                        // and the empty-slot navigation use the list position from forEachIndexed.
                        FavoriteGame(
                            modifier = Modifier.fillMaxWidth(),
                            index = slot.index,
                            game = slot.game,
                            ranking = slot.ranking?.rank,
                            scoring = slot.scoring,
                            activeMatchCount = activeMatchCount[slot.game.gameId],
                            withVersion = withVersion,
                            onClick = {
                                navigator.navigate(
                                    ScreenName.GameProfile,
                                    GameProfileArgs(slot.game.gameId),
                                )
                            },
                        )
                    }

                    is GamesSection.Favorites.InvitationBonus -> InvitationBonus()
                    is GamesSection.Favorites.EmptySlot -> {
                        // An empty slot is a tappable placeholder. It has the same aspect ratio
                        // and clip shape as the invitation bonus tile and a neutral background at
                        // half alpha.
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(2.050633F)
                                .clip(FavoriteGameShape)
                                .background(EloTheme.colors.neutralLightColor.copy(alpha = 0.5F))
                                .clickable {
                                    // The list position is passed as the slot to fill. Example: an
                                    // empty third slot (index 2) opens selection with
                                    // SelectFavoriteGame(2).
                                    navigator.navigate(ScreenName.GameStart, GameStartArgs.SelectFavoriteGame(index))
                                },
                        )
                    }
                }
            }
        }
    }

    // The banner is added only when the section asks for it. It always uses rowPadding, whatever
    // column layout the slots chose.
    if (section.withEloPlusBanner) {
        item(key = "elo_plus_banner", contentType = "elo_plus_banner") {
            GamesEloPlusBanner(modifier = Modifier.padding(horizontal = GamesDefaults.rowPadding(windowSizeClass)))
        }
    }
}

@Composable
private fun GamesEloPlusBanner(modifier: Modifier) {
    // The banner fills the width, and tapping it navigates to the subscription screen through
    // clickableNoIndication.
    val navigator = LocalNavigator.current
    EloPlusBanner(
        modifier = modifier
            .fillMaxWidth()
            .clickableNoIndication { navigator.navigate(ScreenName.Subscription) },
    )
}

@Composable
private fun InvitationBonus(modifier: Modifier = Modifier) {
    // Unlike the other cells, which use LocalNavigator, this tile gets its navigation from Koin.
    val navigation = koinInject<EloNavigation>()
    // The dialog state returned here is set to true when the tile is tapped. Both dialog buttons
    // clear show first, and only the invite choice then navigates to the invite screen.
    val dialog = showDialog { show ->
        InvitationBonusDialogContent(
            onClick = { invite ->
                show.value = false
                if (invite) {
                    navigation.navigate(ScreenName.GameStart, GameStartArgs.Invite)
                }
            },
        )
    }
    // The tile uses the primary color with the same aspect ratio and shape as the empty slots, so
    // both kinds of tile line up in a row.
    Box(
        modifier = modifier
            .aspectRatio(2.050633F)
            .clip(FavoriteGameShape)
            .background(EloTheme.colors.primaryColor)
            .clickable { dialog.value = true },
        contentAlignment = Alignment.TopStart,
    ) {
        // Setting LocalContentColor to baseColor gives the icon and both texts, which set no color
        // of their own, a readable color on the primary background.
        CompositionLocalProvider(
            LocalContentColor provides EloTheme.colors.baseColor,
            content = {
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(
                            start = 6.dp,
                            end = 12.dp,
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Icon(
                            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_person),
                            contentDescription = null,
                            modifier = Modifier.size(30.dp),
                        )
                        Column(Modifier.padding(start = 4.dp)) {
                            // The headline is bold caption text and the subline below it uses the
                            // smaller overline style.
                            Text(
                                text = stringResource(R.string.favorite_games_invitation_bonus_headline),
                                fontWeight = FontWeight.Bold,
                                style = EloTheme.typography.caption,
                            )
                            Text(
                                text = stringResource(R.string.favorite_games_invitation_bonus_subline),
                                style = EloTheme.typography.overline,
                            )
                        }
                    },
                )
            },
        )
    }
}

/**
 * The dialog shows an image, a centered title, a message and two actions. The primary button
 * reports true (invite) and the text button reports false (later). The caller decides what each
 * value does.
 */
@Composable
private fun InvitationBonusDialogContent(
    onClick: (Boolean) -> Unit,
) {
    // Elements are centered horizontally. The image fills the width at a 2:1 aspect ratio, and the
    // texts carry side padding so they do not touch the dialog edges.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        content = {
            EloImage(
                AssetUris.create("4thslot.webp"),
                modifier = Modifier
                    .padding(
                        start = 12.dp,
                        top = 20.dp,
                        end = 12.dp,
                    )
                    .fillMaxWidth()
                    .aspectRatio(2F),
            )
            Text(
                modifier = Modifier.padding(
                    start = 24.dp,
                    top = 15.dp,
                    end = 24.dp,
                ),
                text = stringResource(id = R.string.invitation_bonus_title),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )
            Text(
                modifier = Modifier.padding(
                    start = 24.dp,
                    top = 12.dp,
                    end = 24.dp,
                ),
                text = stringResource(id = R.string.invitation_bonus_message),
                color = EloTheme.colors.neutralDarkColor,
                style = EloTheme.typography.body2,
            )
            EloButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .padding(horizontal = 20.dp),
                onClick = { onClick(true) },
                text = stringResource(id = R.string.invitation_bonus_invite),
            )
            EloTextButton(
                modifier = Modifier.padding(
                    top = 6.dp,
                    bottom = 6.dp,
                ),
                onClick = { onClick(false) },
                text = stringResource(id = R.string.invitation_bonus_later),
                color = EloTheme.colors.secondaryColor,
            )
        },
    )
}
