/*
 * Renders the in-app notification card for a match in progress by filling the three slots of
 * DefaultNotification: a game-package background, the creator's avatar as the icon, and a content
 * row. In the content row, a text column sits next to the game icon, with the opponent's avatar
 * overlaid on the icon. The opponent's type is checked twice, once for the subline name and once
 * for the overlay, and only User and NPC produce output. All text takes its colour from the game
 * package so it matches the background drawn behind it.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.domain.models.ActiveMatch

/**
 * Reads only the notification passed in; the caller's modifier goes to the outer
 * DefaultNotification.
 */
@Composable
fun ActiveMatch(
    notification: ActiveMatch,
    modifier: Modifier = Modifier,
) {
    // matchParentSize sizes the background to the card after the other slots are measured, so the
    // background does not affect the card's size.
    DefaultNotification(
        background = {
            GamePackageBackground(
                gamePackage = notification.gamePackage,
                modifier = Modifier.matchParentSize()
            )
        },
        icon = {
            UserAvatar(
                user = notification.creator,
                modifier = Modifier.size(52.dp),
                withDecoration = true,
            )
        },
        content = {
            Column(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(weight = 1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The game package's colour value is turned into a Compose Color once and shared
                // by the headline and the subline.
                val textColor = Color(notification.gamePackage.textColor)

                Text(
                    text = stringResource(R.string.action_match_notification_headline),
                    style = EloTheme.typography.caption,
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                // A User shows its username and an NPC shows its first name; any other opponent
                // type gives null.
                val opponentName = when (val opponent = notification.opponent) {
                    is User -> username(opponent)
                    is NPC -> opponent.firstName
                    else -> null
                }

                // With a null name the subline is left out, and the vertically centred column
                // shows only the headline.
                opponentName?.let { firstName ->
                    Text(
                        text = stringResource(R.string.action_match_notification_subline, firstName),
                        style = EloTheme.typography.overline,
                        color = textColor.copy(alpha = 0.5f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                // weight(1f) on the column gives it the remaining row width, so this 48dp badge
                // keeps its full size.
                GameIcon(
                    url = notification.gamePackage.iconUrl,
                    shape = EloShapes.badge,
                    modifier = Modifier.size(48.dp),
                )
                // The opponent avatar is aligned bottom-end and shifted 5dp right and down. Offset
                // does not change the Box's measured size, so the 30dp avatar overhangs the 48dp
                // icon's corner.
                when (val opponent = notification.opponent) {
                    is User -> {
                        UserAvatar(
                            user = opponent,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .offset(x = 5.dp, y = 5.dp)
                                .size(30.dp),
                        )
                    }

                    is NPC -> {
                        // An NPC has no User object, so its avatar is drawn straight from
                        // avatarURL at the same position and size as a user's.
                        Avatar(
                            url = opponent.avatarURL,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .offset(x = 5.dp, y = 5.dp)
                                .size(30.dp),
                        )
                    }

                    else -> Unit
                }
            }
        },
        modifier = modifier,
    )
}
