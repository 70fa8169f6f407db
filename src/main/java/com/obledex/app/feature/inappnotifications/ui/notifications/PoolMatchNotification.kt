/*
 * Renders an in-app notification card for a pool match by filling the slots of DefaultNotification
 * from the match's creator user and game package. The game package supplies both the card
 * background and the text colour shared by the username row and the subline. A private badge row
 * overlays the card's top-end corner. Badges extends BoxScope, so it can only run inside a box
 * layout.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.CostBadge
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.domain.models.PoolMatchNotification

@Composable
fun PoolMatchNotification(notification: PoolMatchNotification, modifier: Modifier = Modifier) {
    val typography = EloTheme.typography
    // remember is keyed on the package's text colour, so the colour is rebuilt whenever a
    // notification with a different text colour is passed in.
    val color = remember(notification.poolMatch.gamePackage.textColor) { Color(notification.poolMatch.gamePackage.textColor) }
    // The outerContent and background lambdas must receive a BoxScope, because Badges and
    // matchParentSize need one. The content lambda must receive a RowScope, because weight needs
    // one.
    DefaultNotification(
        modifier = modifier,
        outerContent = { Badges(notification) },
        background = {
            GamePackageBackground(
                notification.poolMatch.gamePackage,
                Modifier.matchParentSize(),
            )
        },
        icon = {
            UserAvatar(
                notification.poolMatch.creatorUser,
                modifier = Modifier.size(52.dp),
                withDecoration = true
            )
        },
        content = {
            Column(
                Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The username row and the subline below both use the same package-derived colour,
                // so a single package value sets all of the text colour on the card.
                UsernameRow(
                    notification.poolMatch.creatorUser,
                    title = notification.poolMatch.creatorUser.title,
                    contentColor = color,
                )

                // The game package name fills the argument of the subline string resource.
                Text(
                    text = stringResource(
                        R.string.pool_party_notification_subline,
                        notification.poolMatch.gamePackage.name
                    ),
                    style = typography.caption,
                    color = color
                )
            }
        }
    )
}

@Composable
private fun BoxScope.Badges(notification: PoolMatchNotification) {
    // offset(3.dp, -3.dp) moves the row 3dp right and 3dp up, so the badges sit slightly past the
    // aligned top-end corner.
    Row(
        Modifier
            .align(Alignment.TopEnd)
            .offset(3.dp, -3.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The flag is drawn only when contentLanguage is non-null. If both it and cost are null,
        // the row is empty and shows nothing.
        notification.poolMatch.contentLanguage?.let {
            LanguageFlag(
                language = it,
                modifier = Modifier.size(24.dp)
            )
        }

        // When both badges appear, the cost badge follows the flag with a 6dp gap from spacedBy.
        notification.poolMatch.cost?.let {
            CostBadge(cost = it)
        }
    }

}
