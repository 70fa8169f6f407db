/*
 * Renders a player's name as a single-line white label. The label can sit on a rounded badge
 * tinted with the game's journey color, and a small status dot is placed before the name when the
 * player is active or online. The player overload looks up the name and status and hands them to
 * the string overload, which builds the annotated text. onlineStatusInlineContent supplies the dot
 * for the placeholder id.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em

import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.compose.ui.onlineStatusColor
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.game.gamecardv2.ui.play.playerName
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer

@Composable
internal fun PlayerName(
    player: GameCardPlayer,
    modifier: Modifier = Modifier
) {
    val onlineStatus = LocalOnlineStatus.current.value
    // The status is looked up by the player's user id; a null result renders the name without a
    // dot.
    PlayerName(playerName(player), modifier, onlineStatus[player.player.userId])
}

@Composable
internal fun PlayerName(
    name: String,
    modifier: Modifier = Modifier,
    onlineStatus: OnlineStatus? = null,
    textStyle: TextStyle = EloTheme.typography.overlineBold,
    withBackground: Boolean = true,
) {
    val playerText = buildAnnotatedString {
        // The dot appears only when this check and onlineStatusInlineContent both accept the
        // status: Active and Online pass here, while Offline and null get an empty content map
        // there.
        val showOnlineStatus = when (onlineStatus) {
            is OnlineStatus.Active,
            is OnlineStatus.Online -> true
            else -> false
        }
        if (showOnlineStatus) {
            appendInlineContent(onlineStatusBadgeId)
            append(" ")
        }
        append(name)
    }

    // One line with ellipsis means a long name is cut rather than wrapped, while the leading dot
    // stays visible.
    Text(
        text = playerText,
        modifier = modifier.run {
            // The background is applied before the padding, so the 4dp horizontal padding sits
            // inside the tinted shape; with withBackground false the caller's modifier passes
            // through unchanged.
            if (withBackground) {
                this.background(
                    LocalGameColors.current.journey,
                    EloShapes.smallBadge
                )
            } else {
                this
            }
        }.padding(horizontal = 4.dp),
        color = Color.White,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        inlineContent = onlineStatusInlineContent(onlineStatus),
        style = textStyle
    )
}

private fun onlineStatusInlineContent(
    onlineStatus: OnlineStatus?
): Map<String, InlineTextContent> {
    // A missing or offline status yields no content. Any other status gets one 0.7em square badge,
    // which scales with the text style's font size and is centered on the text line.
    return if (onlineStatus == null || onlineStatus is OnlineStatus.Offline) {
        emptyMap()
    } else {
        mapOf(
            onlineStatusBadgeId to InlineTextContent(
                Placeholder(
                    width = 0.7.em,
                    height = 0.7.em,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                )
            ) {
                NotificationBadge(
                    modifier = Modifier.fillMaxSize(),
                    color = onlineStatusColor(onlineStatus),
                    borderColor = Color.White,
                    borderWidth = 1.dp
                )
            }
        )
    }
}

/**
 * This id ties the placeholder appended to the text to its content in the map.
 */
private const val onlineStatusBadgeId = ":online:"
