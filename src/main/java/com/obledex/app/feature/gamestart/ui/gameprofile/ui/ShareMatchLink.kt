/*
 * Renders the share-match-link option as a game profile item. ShareMatchLink fills the slots of
 * DefaultGameProfileItem with an action button, a badged game icon, a player count and a text
 * block. The item passes an expanded flag into the icon and content slots, so ShareMatchIcon and
 * ShareMatchContent switch between a compact and an expanded layout. Selection state stays with
 * the caller through selected and onSelectedChange.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

/**
 * The default size follows isExpanded (124 dp or 58 dp), but ShareMatchLink always passes the size
 * chosen by the item, so the default applies only to other callers.
 */
@Composable
private fun ShareMatchIcon(
    gp: GamePackage,
    isExpanded: Boolean,
    size: Dp = if (isExpanded) 124.dp else 58.dp,
) {
    // The badge size depends only on isExpanded, so a custom size still gets a 40 dp or 20 dp
    // badge.
    val iconSize = if (isExpanded) 40.dp else 20.dp
    // Share badge drawn over the bottom end corner of the game icon
    GameIcon(gp.iconUrl, Modifier.size(size)) {
        // Padding comes after background and border, so it shrinks only the glyph inside the
        // circle. For example, a compact 20 dp badge with 4 dp on each side leaves 12 dp for the
        // glyph.
        Icon(
            painterResource(R.drawable.icon_share), null,
            Modifier
                .align(Alignment.BottomEnd)
                .size(iconSize)
                .background(EloTheme.colors.contentColor, CircleShape)
                .border(
                    width = if(isExpanded) 3.dp else 2.dp,
                    color = EloTheme.colors.baseColor,
                    shape = CircleShape
                )
                .padding(if(isExpanded) 6.dp else 4.dp),
            tint = EloTheme.colors.baseColor
        )
    }
}
@Composable
fun ShareMatchLink(
    gamePackage: GamePackage,
    invitationLink: InvitationLink,
    startable: MatchStartable,
    selected: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Color = EloTheme.colors.primaryLightColor,
    user: GameStartPlayer.User? = null,
    spinning: Boolean = false,
    onAction: (isEloPlusNeeded: Boolean) -> Unit = {},
) {
    // The icon, head and content lambdas receive values from the item: the expanded flag and size
    // for the icon, the text colour for the head, and the expanded flag for the content.
    DefaultGameProfileItem(
        modifier = modifier,
        selected = selected,
        onSelectedChange = onSelectedChange,
        action = {
            SelectPlayerItemAction(gamePackage, startable, stringResource(R.string.share_match_link_continue),
                null,
                subLine = stringResource(R.string.share_match_is_elo_plus_needed_subline),
                spinning = spinning,
                onClick = onAction
            )
        },
        icon = { expanded, size -> ShareMatchIcon(gamePackage, expanded, size) },
        headInfo = { PlayerCount(gamePackage.minPlayerCount, maxPlayerCount = gamePackage.maxPlayerCount, textColor = it) },
        content = { ShareMatchContent(user, invitationLink, it) },
    )
}

@Composable
private fun ShareMatchContent(user: GameStartPlayer.User?, link: InvitationLink, isExpanded: Boolean) {
    // The headline variant depends only on whether a user is given.
    Text(
        text = if(user == null)
            stringResource(R.string.share_match_link_headline)
        else stringResource(R.string.share_match_link_headline_user),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.subtitle1,
    )
    if(!isExpanded) {
        Text(
            text = link.url.removePrefix("https://"),
            color = EloTheme.colors.neutralDarkColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.caption,
        )
    }
    // The expanded layout replaces the URL with a subline, which includes the username when a user
    // is given.
    if(isExpanded) {
        Text(
            text = if(user == null) stringResource(R.string.share_match_link_subline_expanded)
                else stringResource(R.string.share_match_link_subline_expanded_user, user.user.username),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption
        )
    }
}
