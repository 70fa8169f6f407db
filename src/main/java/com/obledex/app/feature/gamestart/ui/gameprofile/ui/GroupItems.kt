/*
 * Builds the game-profile list entries for starting a match with groups, as two composables: one
 * summarising every available room and one for a single room. Both hand layout to
 * DefaultGameProfileItem and fill its slots (action, icon, player count, text) with lambdas, most
 * of which receive the expanded flag. Selection is not held here: the caller passes selected and
 * receives changes through onSelectedChange. Each action slot wraps SelectPlayerItemAction, which
 * gets the package, a MatchStartable and onPlayWith.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.groups.GroupOnlineCount
import com.obledex.app.compose.ui.groups.rememberGroupOnlineCount
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartRoom

/**
 * Summary entry for a list of rooms. When collapsed, the subline formats groups.size into the
 * resource, so three rooms pass 3. When expanded, it shows a fixed subline. The icon lambda
 * ignores both of its parameters and always draws the small group drawable.
 */
@Composable
fun GroupsItem(
    gamePackage: GamePackage,
    groups: List<GameStartRoom>,
    startable: MatchStartable,
    selected: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Color = EloTheme.colors.primaryLightColor,
    onPlayWith: (Boolean) -> Unit = {},
) {
    // Theme values are read once during composition and captured by the slot lambdas below.
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // The player-count slot gets its color from DefaultGameProfileItem as it and shows the
    // package's min and max player counts.
    DefaultGameProfileItem(
        modifier = modifier,
        selected = selected,
        onSelectedChange = onSelectedChange,
        action = {
            SelectPlayerItemAction(
                gamePackage = gamePackage,
                startable = startable,
                text = stringResource(R.string.game_profile_room_offer_choose_room),
                onPlayWith = onPlayWith,
            )
        },
        icon = { _, _ -> Image(painterResource(R.drawable.ic_group_small), null) },
        playerCount = { PlayerCount(gamePackage.minPlayerCount, max = gamePackage.maxPlayerCount, color = it) },
        text = { expanded ->
            Text(
                stringResource(R.string.game_profile_room_offer_headline),
                color = colors.contentColor,
                style = typography.subtitle1,
            )
            val subline =
                if (expanded) stringResource(R.string.game_profile_room_offer_subline_expanded)
                else stringResource(R.string.game_profile_room_offer_subline, groups.size)
            Text(
                subline,
                color = colors.neutralDarkColor,
                style = typography.caption,
            )
        },
    )
}

/**
 * Entry for one room. The startable comes from room.startable rather than from a parameter.
 * spinning is forwarded to the action. When withPlayerCount is false, null is passed for the
 * player-count slot.
 */
@Composable
fun GroupItem(
    actorUser: User,
    gamePackage: GamePackage,
    room: GameStartRoom,
    selected: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Color = EloTheme.colors.primaryLightColor,
    spinning: Boolean = false,
    withPlayerCount: Boolean = true,
    onPlayWith: (Boolean) -> Unit = {},
) {
    // Captured by both the icon and text lambdas.
    val group = room.group
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    DefaultGameProfileItem(
        modifier = modifier,
        selected = selected,
        onSelectedChange = onSelectedChange,
        action = {
            val headline = if (room.startable is MatchStartable.ActiveMatchOffer) {
                // The is-check smart-casts startable, so matchOffer is reachable. The active
                // package's name is preferred, and the offer's gameId is used when
                // activeGamePackage is null.
                stringResource(
                    R.string.game_profile_open_match_offer,
                    room.activeGamePackage?.name ?: room.startable.matchOffer.gameId,
                )
            } else {
                // Used when the room has no active match offer.
                stringResource(R.string.game_profile_room_offer_offer_match)
            }
            SelectPlayerItemAction(
                gamePackage = gamePackage,
                startable = room.startable,
                text = headline,
                spinning = spinning,
                onPlayWith = onPlayWith,
            )
        },
        icon = { expanded, iconSize ->
            val iconModifier = Modifier.size(iconSize)
            val style = if (expanded) typography.subtitle1 else typography.caption
            GroupIcon(group, iconModifier, style = style)
        },
        playerCount = if (withPlayerCount) {
            { PlayerCount(gamePackage.minPlayerCount, max = gamePackage.maxPlayerCount, color = it) }
        } else null,
        text = { expanded ->
            Row(
                modifier = Modifier.padding(end = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Derives an online count and its display color from the acting user, the group
                // and the online status provided through the composition local. The result is
                // destructured as a pair.
                val (onlineCount, onlineColor) = rememberGroupOnlineCount(
                    actorUser,
                    group,
                    LocalOnlineStatus.current,
                )
                // A null group name renders as an empty string. It is limited to one ellipsized
                // line so the online count stays on the same row.
                Text(
                    group.name.orEmpty(),
                    color = colors.contentColor,
                    style = typography.subtitle1,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                GroupOnlineCount(onlineCount, onlineColor)
            }

            val subline =
                if (expanded) {
                    // The expanded subline repeats the action's choice: an active offer names the
                    // game with the same name-or-gameId fallback. When collapsed, the member count
                    // is formatted in, so a group of five passes 5.
                    if (room.startable is MatchStartable.ActiveMatchOffer) {
                        stringResource(
                            R.string.game_profile_room_offer_subline_expanded_active_match_offer,
                            room.activeGamePackage?.name ?: room.startable.matchOffer.gameId,
                        )
                    } else stringResource(R.string.game_profile_room_offer_subline_expanded)
                } else stringResource(R.string.game_profile_room_offer_subline_single, group.members.size)
            Text(
                subline,
                color = colors.neutralDarkColor,
                style = typography.caption,
            )
        },
    )
}
