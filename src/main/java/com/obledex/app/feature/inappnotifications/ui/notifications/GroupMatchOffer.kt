/*
 * Renders an in-app notification for a group match offer by filling the icon and content slots of
 * DefaultNotification. The icon slot shows the offer's group, and the content slot shows a text
 * column followed by the icon of the offered game package. Every value shown comes from the
 * GroupMatchOffer domain model passed in, and the composable keeps no state of its own.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.domain.models.GroupMatchOffer

/**
 * The function shares its name with its parameter's domain type, so here the GroupMatchOffer name
 * refers to that type.
 */
@Composable
internal fun GroupMatchOffer(
    notification: GroupMatchOffer,
    modifier: Modifier = Modifier,
) {
    DefaultNotification(
        modifier = modifier,
        icon = {
            GroupIcon(
                group = notification.group,
                modifier = Modifier.size(58.dp),
                textStyle = EloTheme.typography.overlineBold,
            )
        },
        content = {
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .padding(start = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The creator's own title is passed in explicitly with the user.
                UsernameRow(
                    user = notification.creator,
                    title = notification.creator.title,
                )

                // The headline and subline are fixed string resources that use no data from the
                // notification, and each is cut to one line with an ellipsis so long text cannot
                // make the card taller.
                Text(
                    text = stringResource(R.string.group_match_offer_notification_headline),
                    color = EloTheme.colors.contentColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.caption,
                )
                // Drawing the content color at 50% alpha marks the subline as secondary to the
                // headline.
                Text(
                    text = stringResource(R.string.group_match_offer_notification_subline),
                    color =
                        EloTheme.colors.contentColor.copy(
                            alpha = 0.5f,
                        ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.overline,
                )
            }

            GameIcon(
                url = notification.gamePackage.iconUrl,
                modifier = Modifier.size(58.dp),
            )
        },
    )
}
