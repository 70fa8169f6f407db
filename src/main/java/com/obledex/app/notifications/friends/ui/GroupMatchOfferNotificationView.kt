/*
 * Shows a group match offer from a friend as a Compose view. The view only wraps the default
 * notification layout around GroupMatchNotification, which builds the row: the group's icon, the
 * creator with their title, and two fixed text lines. The game's icon comes last.
 */
package com.obledex.app.notifications.friends.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.notifications.AbstractNotificationComposeView
import com.obledex.app.compose.ui.notifications.DefaultNotification
import com.obledex.app.feature.legacy.R

class GroupMatchOfferNotificationView(context: Context) : AbstractNotificationComposeView<FriendsNotification.GroupMatchOffer>(context) {

    @Composable
    override fun BoxScope.Content(model: FriendsNotification.GroupMatchOffer) {
        DefaultNotification {
            GroupMatchNotification(model)
        }
    }
}

/**
 * This needs a RowScope because the column uses weight. It is internal, so other composables in
 * the module can reuse the same row.
 */
@Composable
internal fun RowScope.GroupMatchNotification(offer: FriendsNotification.GroupMatchOffer) {
    GroupIcon(offer.group, Modifier.size(58.dp), style = EloTheme.typography.overlineBold)
    // weight(1f) gives the column all the width left after the two 58dp icons. Long names or text
    // are then cut short instead of pushing the game icon out of the row.
    Column(Modifier
        .weight(1f)
        .padding(start = 12.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        UsernameRow(offer.creator, title = offer.creatorTitle)
        Text(stringResource(com.obledex.app.feature.groups.R.string.group_match_offer_notification_headline),
            style = EloTheme.typography.caption,
            overflow = TextOverflow.Ellipsis,
            color = EloTheme.colors.contentColor,
            maxLines = 1
        )
        // copy(.5f) sets the alpha to half, so this line looks fainter than the headline. Both
        // lines are capped at one line and end in an ellipsis.
        Text(stringResource(com.obledex.app.feature.groups.R.string.group_match_offer_notification_subline),
            style = EloTheme.typography.overline,
            overflow = TextOverflow.Ellipsis,
            color = EloTheme.colors.contentColor.copy(.5f),
            maxLines = 1
        )
    }
    // The 12dp start padding matches the column's, which keeps the spacing even on both sides of
    // the text.
    GameIcon(gameIconUrl = offer.gamePackage.iconUrl, modifier = Modifier
        .padding(start = 12.dp)
        .size(58.dp)
    )
}
