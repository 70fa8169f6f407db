package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.buttons.EloIconButton
import com.obledex.app.core.android.drawable.IconCard
import com.obledex.app.ui.assets.R

/**
 * A composable function that displays a button with an icon indicating the number of open games.
 * The icon changes to a filled version if the user is actively participating in any open games.
 * It can also display a counter badge if the user is an active participant in open games.
 *
 * @param activeMatchCount the total number of open games.
 * @param actorIsActiveCount the number of open games where the current user is an active participant.
 * @param onClick lambda function to be invoked when the button is clicked.
 * @param modifier modifier for styling and layout adjustments.
 * @param counterBadgeBorderColor color of the border around the counter badge.
 */
@Composable
fun OpenGamesButton(
    activeMatchCount: Int,
    actorIsActiveCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    counterBadgeBorderColor: Color = EloTheme.colors.neutralLightColor,
) {
    EloIconButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        // Any active participation shows the filled card, whatever the count; otherwise the card
        // depends on activeMatchCount.
        Icon(
            painter = painterResource(
                if (actorIsActiveCount > 0) R.drawable.icon_card_filled
                else IconCard.iconCardResId(activeMatchCount)
            ),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = LocalContentColor.current
        )

        // Same test as the icon choice above, so the badge appears only with the filled card. Zero
        // or negative counts show neither. Keep the two conditions in step.
        if (actorIsActiveCount > 0) {
            // Pinned to the bottom-end corner, inset 2 dp from the end and 4 dp from the bottom.
            CounterBadge(
                count = actorIsActiveCount,
                color = EloTheme.colors.primaryColor,
                modifier = Modifier
                    .align(alignment = Alignment.BottomEnd)
                    .padding(end = 2.dp, bottom = 4.dp),
                borderColor = counterBadgeBorderColor
            )
        }
    }
}
