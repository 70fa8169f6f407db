/*
 * Draws one row of the open-games list: an avatar or group icon on the left, the game name and an
 * info line in the middle, and the game icon with badges and a voice-chat marker on the right.
 * Tapping the row either opens a vacation dialog or calls onClick directly. The dialog is prepared
 * on every composition from the model's active player and is given the same onClick for its
 * button, so confirming it leads to the same action as a direct tap. InfoText chooses one
 * secondary text from the unread message, the group, the invitation age or the player list, in
 * that order of priority.
 */
package com.obledex.app.feature.opengames.ui.opengames

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.compose.ui.BusyOverlayWithContent
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.GameOfTheWeekBadge
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.compose.ui.actor.rememberVacationDialog
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.formatElapsedTime
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toOrdinal
import com.obledex.app.feature.opengames.R
import com.obledex.app.feature.opengames.model.OpenGameItem
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
fun OpenGameItem(
        actorUser: User,
        model: OpenGameItem,
        busy: Boolean,
        onClick: () -> Unit,
) {
    val context = LocalContext.current
    val colors = EloTheme.colors

    val activePlayerUser = model.activePlayerUser
    // Holds the active player only when their status is Vacation; it is null when there is no
    // active player or they are not on vacation.
    val vacationDialog = if (activePlayerUser?.status == UserStatus.Vacation) { activePlayerUser } else { null }
    // Built on every composition even if it is never shown; the user is passed as null when the
    // active player is the actor, and the headline and subline fall back to an empty username when
    // there is no active player.
    val showVacationDialog = rememberVacationDialog(
        user = if (activePlayerUser?.userId == actorUser.userId) { null } else { activePlayerUser },
        title = UserTitle.Vacation,
        headline = stringResource(R.string.open_games_vacation_dialog_headline, activePlayerUser?.username.orEmpty()),
        subline = stringResource(R.string.open_games_vacation_dialog_subline, activePlayerUser?.username.orEmpty()),
        button = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
        onClick = { onClick() }
    )

    BusyOverlayWithContent(busy = busy) {
        Row(
            modifier = Modifier
                .defaultMinSize(minHeight = 82.dp)
                .clickable {
                    // The dialog appears only when someone other than the actor is on vacation and
                    // is the active player; if the actor is the one on vacation, the tap goes
                    // straight to onClick.
                    if (vacationDialog != null && vacationDialog.userId != actorUser.userId) {
                        // Raises the flag returned by rememberVacationDialog, and the dialog's
                        // button then calls onClick.
                        showVacationDialog.value = true
                    } else {
                        onClick.invoke()
                    }
                }
                .padding(start = 15.dp, end = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val group = model.group
            // A match without a group shows the player's avatar with its decoration; a group match
            // shows the group icon instead, and neither the vacation nor the unread badge appears
            // for it.
            if (group == null) {
                Avatar(
                    url = model.playerImageUrl,
                    modifier = Modifier.size(54.dp),
                    decorationUrl = DecorationAssetUrls.avatarDecorationUrl(model.playerDecorationUrl),
                ) {
                    // This checks only the vacation status, not who the user is, so the marker
                    // also shows when the actor is the vacationing active player.
                    if (vacationDialog != null) {
                        Icon(
                            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_vacation),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .size(18.dp)
                                .background(color = colors.baseColor, shape = CircleShape)
                                .padding(2.dp),
                            tint = colors.contentColor
                        )
                    }

                    // A dot in the top corner marks an unread message; the same field also
                    // switches InfoText to its bold single-line style.
                    if (model.unreadMessage != null) {
                        NotificationBadge(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(14.dp),
                        )
                    }
                }
            } else {
                GroupIcon(
                    group = group,
                    modifier = Modifier.size(58.dp),
                    textStyle = EloTheme.typography.overlineBold
                )
            }

            // The weight of 1 lets the text column take all the width left between the fixed 54/58
            // dp avatar and the 58 dp game icon.
            Column(
                modifier = Modifier
                    .weight(fill = true, weight = 1f)
                    .padding(15.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                GameName(model)
                InfoText(model, context)
            }

            GameIcon(
                url = model.gameIconUrl,
                modifier = Modifier
                    .size(58.dp),
            ) {
                // Only GameOfTheWeek and Bookmark draw a badge; any other value, including null,
                // draws nothing.
                when (model.badge) {
                    OpenGameItem.Badge.GameOfTheWeek -> {
                        GameOfTheWeekBadge(modifier = Modifier.align(Alignment.TopEnd))
                    }
                    OpenGameItem.Badge.Bookmark -> {
                        BookmarkBadge(modifier = Modifier.align(Alignment.TopEnd))
                    }
                    else -> Unit
                }

                // With no voice chat the lambda returns early, so the headphones marker is skipped
                // while any badge already drawn above stays.
                val isVoiceChatActive = model.voiceChat?.isUserActive(actorUser.userId) ?: return@GameIcon
                // When the actor is active in voice chat, the circle is filled with the online
                // color and gets a base-colored ring; otherwise it is plain base color with no
                // ring, and the icon tint is swapped to keep contrast.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(24.dp)
                        .background(
                            color = if (isVoiceChatActive) colors.onlineColor else colors.baseColor,
                            shape = CircleShape
                        )
                        .then(
                            if (isVoiceChatActive) {
                                Modifier.border(2.dp, colors.baseColor, CircleShape)
                            } else {
                                Modifier
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_headphones),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (isVoiceChatActive) colors.baseColor else colors.contentColor
                    )
                }
            }
        }
    }
}

/**
 * Shows the game name on its own in the subtitle style.
 */
@Composable
private fun GameName(model: OpenGameItem) {
    val context = LocalContext.current

    val gameNameText = buildAnnotatedString {
        append(model.gameName)
    }

    Text(
        text = gameNameText,
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.subtitle1
    )
}

@Composable
private fun InfoText(model: OpenGameItem, context: Context) {
    val infoText = buildAnnotatedString {
        // The round prefix is left out for match offers. For example, round 3 with maxRounds 5
        // fills the max-rounds string with 3 and 5, and round 3 without a limit passes the ordinal
        // of 3.
        val maxRounds = model.match.maxRounds
        if (model.match !is MatchOffer) {
            append(
                if (maxRounds != null) {
                    context.getString(
                        R.string.open_game_item_match_round_max_rounds,
                        model.match.round,
                        maxRounds
                    )
                } else {
                    context.getString(
                        R.string.open_game_item_match_round,
                        model.match.round.toOrdinal()
                    )
                }
            )
            // Separates the round prefix from whatever secondary text follows.
            append(" ")
        }

        val lastMessage = model.unreadMessage
        val group = model.group
        // Only the first matching case is appended: an unread message wins over the group name,
        // which wins over invitation age, which wins over the player list.
        if (lastMessage != null) {
            append(lastMessage.trimmedText)
        } else if (group != null) {
            // A group without a name fills the template with an empty string.
            append(stringResource(R.string.open_game_item_in_group, group.name ?: ""))
        } else if (model.isInvitation) {
            // The age is the current clock time minus the match creation time in milliseconds; for
            // example, 90000 ms becomes 1.5 minutes and is then formatted at minute resolution.
            val invitationAge = (EloClock.currentTimeMillis() - model.match.creationDate.time).toDuration(
                DurationUnit.MILLISECONDS)
            append(
                stringResource(
                    R.string.open_game_item_invitation_created,
                    context.formatElapsedTime(invitationAge, TimeResolution.Minutes)
                )
            )
        } else {
            // Each player gets its own "with" label, and a comma follows every name except the
            // last, so players A and B yield the label, A, a comma, the label again, then B. An
            // empty list appends nothing.
            model.players.forEachIndexed { index, data ->
                val nextName = if (index < model.players.size - 1) {
                    ", "
                } else {
                    ""
                }

                append(stringResource(R.string.open_game_item_with))
                append(" ")
                append(data.name + nextName)
            }
        }
    }

    // An unread message is shown bold in the content color and cut to one line; other info text is
    // shown in the neutral color with no line limit.
    Text(
        text = infoText,
        color = if (model.unreadMessage != null) EloTheme.colors.contentColor else EloTheme.colors.neutralDarkColor,
        fontWeight = if (model.unreadMessage != null) FontWeight.Bold else null,
        style = EloTheme.typography.caption,
        maxLines = if (model.unreadMessage != null) 1 else Int.MAX_VALUE
    )
}
