/*
 * Draws a two-line badge: a percentage built from `more` on the first line and a localized label
 * under it, on a shadowed, filled shape. Default colors come from the shop color local and default
 * text styles from the theme.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.ui.foundation.R

@Composable
fun ShopMoreBadge(
    more: Int,
    modifier: Modifier = Modifier,
    style1: TextStyle = EloTheme.typography.h5,
    style2: TextStyle = EloTheme.typography.subtitle1,
    backgroundColor: Color = LocalShopColors.current.warningColor2,
    contentColor: Color = LocalShopColors.current.baseColor
) {
    // Each line gets its own span style, while the whole `Text` uses `style1` as its base. Any
    // attribute a span does not set falls back to that base.
    val text = buildAnnotatedString {
        withStyle(style1.toSpanStyle()) {
            // The integer goes through the label resource, and a literal percent sign follows it.
            // For example, `more` = 20 gives the formatted 20 and then "%".
            append(stringResource(R.string.integer_label, more))
            append("%")
        }
        // The line break sits outside both spans, so it takes only the base style.
        append("\n")
        withStyle(style2.toSpanStyle()) {
            append(stringResource(ShopR.string.welcome_offer_popup_more))
        }
    }
    // The shadow and background share one shape. Padding comes after the background, so the fill
    // also covers the 6dp by 4dp inset around the text.
    Text(
        text = text,
        modifier = modifier
            .shadow(5.dp, EloShapes.group)
            .background(backgroundColor, EloShapes.group)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        color = contentColor,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = style1
    )
}
