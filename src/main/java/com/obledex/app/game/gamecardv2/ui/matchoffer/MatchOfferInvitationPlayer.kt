/*
 * Draws a white circular slot with a centered add icon above an invite label, stacked in a
 * centered column with 4.dp gaps. The caller sets the size, the label style, the dimming and the
 * tap handling, and no state is kept between recompositions.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.game.gamecardv2.ui.PlayerName
import com.obledex.app.ui.assets.R
import com.obledex.app.game.R as GameR

/**
 * The enabled flag only sets the opacity. The click handler is attached whenever onClick is
 * non-null, and a null onClick adds no click modifier.
 */
@Composable
internal fun MatchOfferInvitationPlayer(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    avatarSize: Dp = 72.dp,
    textStyle: TextStyle = EloTheme.typography.caption.copy(fontWeight = FontWeight.Bold),
    onClick: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Alpha and the click come before background, so the white circle is dimmed too and the
        // tap area covers the whole avatarSize square.
        Box(
            modifier = Modifier
                .size(avatarSize)
                .then(if (!enabled) Modifier.alpha(0.5f) else Modifier)
                .then(onClick?.let { Modifier.clickableNoIndication(onClick = it) } ?: Modifier)
                .background(
                    shape = CircleShape,
                    color = Color.White,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The align call overrides the box's TopStart alignment, so the 34.dp icon stays
            // centered; at the default 72.dp size this leaves 19.dp on each side.
            Icon(
                painter = painterResource(R.drawable.icon_add),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(34.dp),
                tint = Color.Black,
            )
        }
        // The label comes from the game module's strings, not from the assets R used for the icon.
        PlayerName(
            stringResource(GameR.string.game_card_offer_invite),
            textStyle = textStyle,
        )
    }
}
