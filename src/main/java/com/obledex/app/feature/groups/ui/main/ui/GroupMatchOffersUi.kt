/*
 * Renders a compact tile for a group's match offer, with the game icon centred in a box and a
 * one-line badge pinned to its bottom edge. A single flag, computed from the viewing user and the
 * offer, picks both the badge text and its background. When the viewer created the offer and it
 * has reached its minimum player count, the badge gets a theme gradient. Otherwise it uses the
 * game package's own background colour and shows the seats still open. A thin bar at the left
 * hints at more offers when the group holds several.
 */
package com.obledex.app.feature.groups.ui.main.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.R
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupMatchOffers

@Composable
fun GroupMatchOffers(
    actor: User,
    groupMatchOffers: GroupMatchOffers,
    modifier: Modifier = Modifier,
) {
    val matchOffer = groupMatchOffers.matchOffer
    val gamePackage = groupMatchOffers.gamePackage
    // Both tests must pass, and the count is checked against the minimum, not the maximum. For
    // example, a creator with minPlayerCount 2 and two players gets true, while a non-creator with
    // four players gets false.
    val isCreatorFull =
        matchOffer.creatorId == actor.userId && matchOffer.players.size >= matchOffer.minPlayerCount
    // The background is applied to the badge through then() before the border, so the 2dp border
    // is drawn on top of this fill.
    val titleBackground =
        if (isCreatorFull)
            Modifier.background(
                Brush.horizontalGradient(
                    listOf(
                        EloTheme.colors.primaryColor,
                        EloTheme.colors.secondaryColor,
                    )
                ),
                TitleShape,
            )
        else
            Modifier.background(Color(gamePackage.backgroundColor), TitleShape)

    Box(modifier = modifier) {
        // The stack bar is drawn only for two or more offers. With one or zero entries, only the
        // icon and the badge appear.
        if (groupMatchOffers.matchOffers.size > 1) {
            // The bar is 4x40dp, sits 56dp in from the start edge and is centred vertically. Only
            // its end corners are rounded.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 56.dp)
                        .size(width = 4.dp, height = 40.dp)
                        .background(
                            EloTheme.colors.neutralColor.copy(alpha = .5f),
                            shape =
                                RoundedCornerShape(
                                    topEnd = 3.dp,
                                    bottomEnd = 3.dp,
                                ),
                        )
            )
        }
        // The icon is 56dp plus 6dp padding on each side, so the 19dp-high badge overlaps its
        // lower part. With maxPlayerCount 4 and three players, the badge text receives 4 - 3 = 1
        // as its count.
        GameIcon(
            gamePackage.iconUrl,
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .padding(6.dp)
                    .size(56.dp),
        )

        // Prikaz "start" akcije ako match offer ima barem minimalan broj igrača i ako si ti bio
        // kreator
        Text(
            if (isCreatorFull)
                stringResource(R.string.chat_match_offer_offscreen_start)
            else
                stringResource(
                    R.string.chat_match_offer_offscreen_n_left,
                    matchOffer.maxPlayerCount - matchOffer.players.size,
                ),
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .width(44.dp)
                    .height(19.dp)
                    .then(titleBackground)
                    .border(2.dp, EloTheme.colors.baseColor, TitleShape)
                    .padding(top = 2.dp),
            color = Color(gamePackage.textColor),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.overlineBold,
        )
    }
}
