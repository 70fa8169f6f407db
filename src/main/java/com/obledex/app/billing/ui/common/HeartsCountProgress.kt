/*
 * Draws a funding bar filled from the left by fundingProgress.progress, a caption with the current
 * and target amounts, and a tilted icon on the right. The bar and caption share a column that
 * takes the row's width left over after the icon. The caption comes from a string resource whose #
 * separated tokens turn a styled span on and off.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.FundingProgress
import com.obledex.app.billing.ui.subscription.formatAmount
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.TitleShape
import java.text.NumberFormat
import java.util.Currency

/**
 * Show funding progress for hearts count.
 */
@Composable
fun HeartsCountProgress(
    fundingProgress: FundingProgress,
    modifier: Modifier = Modifier
) {

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 45.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // weight(1f) gives this column all width left after the 50 dp icon, so the bar's
        // fillMaxWidth measures against that remainder.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // draw hearts progress bar with "title" shape
            val colors = EloTheme.colors
            // Keyed on colors, so the gradient is rebuilt only when theme colors change.
            val brush = remember(colors) { Brush.horizontalGradient(colors = listOf(colors.primaryColor, colors.secondaryColor)) }
            val shape = TitleShape
            Canvas(modifier = Modifier
                .fillMaxWidth()
                .height(14.dp)
            ) {
                // draw the background and foreground based on the "title" shape
                val outline = shape.createOutline(size, layoutDirection, this)
                // The outline becomes a Path so one shape is drawn twice: full in the neutral
                // color, then clipped with the gradient.
                val path = Path().also {
                    it.addOutline(outline)
                }
                drawPath(path, colors.neutralLightColor)
                // draw foreground using a clip operation
                val fw = size.width * fundingProgress.progress
                val fh = size.height
                // Only the left fw pixels of the gradient show; a 300 px canvas at progress 0.4
                // clips at 120 px, leaving the neutral shape visible beyond.
                clipRect(0f, 0f, fw, fh, ClipOp.Intersect) {
                    drawPath(path, brush)
                }
            }

            // formatter for big currencies in euros
            val format = NumberFormat.getCurrencyInstance()
            // Currency is fixed to euros while the default locale still sets symbol placement and
            // grouping.
            format.currency = Currency.getInstance("EUR")
            format.maximumFractionDigits = 0

            val builder = AnnotatedString.Builder()
            // Both amounts reach formatAmount scaled from cents; a target of 250 cents becomes
            // 2,500,000.0.
            val formattedValues = arrayOf(
                formatAmount(fundingProgress.currentCents / 100 * 1E6, format, true),
                formatAmount(fundingProgress.targetCents * 10000.0, format, true)
            )
            // Splitting "#b$#X#$b# of Y" on # yields "", "b$", "X", "$b", " of Y"; the empty piece
            // appends nothing.
            val parts = stringResource(R.string.hearts_count_progress_euros, *formattedValues).split("#")

            parts.forEach {
                // b$ opens the subtitle1 span and $b closes it, so each b$ needs a later $b.
                when (it) {
                    "b$" -> builder.pushStyle(EloTheme.typography.subtitle1.toSpanStyle())
                    "\$b" -> builder.pop()
                    else -> builder.append(it)
                }
            }
            Text(text = builder.toAnnotatedString(), style = EloTheme.typography.caption)

        }

        // image
        if (fundingProgress.iconImageURL != null) {
            // Only the remote image is clipped to the game shape; the fallback shares its padding,
            // size and rotation.
            EloImage(fundingProgress.iconImageURL, Modifier.padding(start = 6.dp)
                .size(50.dp).rotate(15f).clip(EloShapes.game)) {}
        } else {
            GameIcon(Modifier.padding(start = 6.dp).size(50.dp).rotate(15f)) {}
        }

    }

}
