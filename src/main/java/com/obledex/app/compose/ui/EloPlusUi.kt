/*
 * Gives content a premium look: a horizontal gradient between the theme's two premium colours,
 * drawn in a rounded shape, with an optional border. TicketBadge applies that look to a short text
 * label. EloButtonWithTicket puts a centred label and a pill holding the ticket count and that
 * badge side by side in one button.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.foundation.R

/**
 * composed is used so that the brush is built inside composition, where the theme colours can be
 * read.
 */
fun Modifier.premiumBadge(
    shape: Shape = BadgeShape,
    border: Dp? = null,
    borderColor: Color? = null,
): Modifier = composed {
    val spectrum = Brush.horizontalGradient(
        colors = listOf(
            EloTheme.colors.premiumColor1,
            EloTheme.colors.premiumColor2,
        )
    )
    // A border is drawn only when both width and colour are given; passing just one of them gives
    // no border. The border is chained after the background, so it draws over the gradient's edge.
    if (border != null && borderColor != null) {
        background(brush = spectrum, shape = shape)
            .border(width = border, color = borderColor, shape = shape)
    } else {
        background(brush = spectrum, shape = shape)
    }
}

@Composable
fun TicketBadge(
    modifier: Modifier = Modifier,
    shape: Shape = BadgeShape,
    border: Dp? = null,
    borderColor: Color? = null,
) {
    // Padding comes after premiumBadge, so the gradient also fills the 4dp horizontal and 2dp
    // vertical space around the text.
    Text(
        modifier = modifier
            .premiumBadge(
                shape = shape,
                border = border,
                borderColor = borderColor,
            )
            .padding(horizontal = 4.dp, vertical = 2.dp),
        text = stringResource(id = R.string.elo_plus_label),
        color = EloTheme.colors.baseColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.overlineBold,
    )
}

@Composable
fun EloButtonWithTicket(
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    spinning: Boolean = false,
    ticketCount: Int = 1,
    onClick: () -> Unit,
) {
    EloButton(
        modifier = modifier.height(48.dp),
        enabled = enabled,
        spinning = spinning,
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 12.dp),
    ) {
        // The label takes all the width the count pill leaves free and is centred in that space.
        Text(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            text = label,
            textAlign = TextAlign.Center,
        )
        // The pill's padding is 10dp horizontal and 6dp vertical inside its base-colour
        // background.
        Row(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .background(
                    color = EloTheme.colors.baseColor,
                    shape = TitleShape,
                )
                .padding(start = 10.dp, top = 6.dp, end = 10.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count is formatted through the integer_label string resource; it shows 1 when no
            // count is passed.
            Text(
                text = stringResource(R.string.integer_label, ticketCount),
                color = EloTheme.colors.contentColor,
            )
            // The 4dp start padding is the gap between the count and the badge.
            TicketBadge(modifier = Modifier.padding(start = 4.dp))
        }
    }
}

/**
 * This is the default shape for both premiumBadge and TicketBadge.
 */
private val BadgeShape = RoundedCornerShape(6.dp)
