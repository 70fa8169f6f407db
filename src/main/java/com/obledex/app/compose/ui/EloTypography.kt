/*
 * Builds the app's Compose text styles from one Roboto family and scales their sizes by a factor
 * taken from the window width class. eloTypographyFor turns the width class into that factor,
 * EloTypography applies it inside style(), and LocalEloTypography carries the result through
 * composition, with an unscaled instance as fallback.
 */
package com.obledex.app.compose.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obledex.app.ui.assets.R

/**
 * Only these four weights are bundled, and every style below uses one of them.
 */
private val Roboto = FontFamily(
    Font(R.font.roboto_light, FontWeight.Light),
    Font(R.font.roboto_regular, FontWeight.Normal),
    Font(R.font.roboto_medium, FontWeight.Medium),
    Font(R.font.roboto_bold, FontWeight.Bold)
)

/**
 * The text styles of EloTheme, in Roboto. Sizes are multiplied by fontScale (see eloTypographyFor).
 */
class EloTypography(private val fontScale: Float = 1f) {

    // Font size and line height are scaled, with the line height kept at 1.25 times the size;
    // letter spacing is not scaled. Example: body2 at 14 with fontScale 1.1 gives 15.4 sp text on
    // a 19.25 sp line.
    private fun style(size: Float, weight: FontWeight, letterSpacing: Float = 0f) = TextStyle(
        fontFamily = Roboto,
        fontWeight = weight,
        fontSize = (size * fontScale).sp,
        lineHeight = (size * fontScale * 1.25f).sp,
        letterSpacing = letterSpacing.sp
    )

    val h1 = style(32f, FontWeight.Bold)
    val h2 = style(28f, FontWeight.Bold)
    val h4 = style(24f, FontWeight.Bold)
    val h5 = style(20f, FontWeight.Medium)
    val h6 = style(18f, FontWeight.Medium)
    val headline = style(20f, FontWeight.Bold)
    val headline3 = style(20f, FontWeight.Medium)
    val headerPrimary = style(20f, FontWeight.Bold)
    val subtitle1 = style(16f, FontWeight.Medium)
    val subtitle2 = style(14f, FontWeight.Medium)
    val body1 = style(16f, FontWeight.Normal)
    val body2 = style(14f, FontWeight.Normal)
    // body is the same TextStyle instance as body2, not a separate style.
    val body = body2
    val bodyBold = style(14f, FontWeight.Bold)
    val bodyMedium1 = style(14f, FontWeight.Medium)
    val bodySmall1 = style(12f, FontWeight.Normal)
    val dialogContent = style(14f, FontWeight.Normal)
    // Button and overline styles get 0.5 sp letter spacing; the others get none.
    val button = style(14f, FontWeight.Medium, 0.5f)
    val caption = style(12f, FontWeight.Normal)
    val overline = style(10f, FontWeight.Normal, 0.5f)
    val overlineBold = style(10f, FontWeight.Bold, 0.5f)
}

/**
 * Outside any EloTheme this yields the compact typography.
 */
val LocalEloTypography: ProvidableCompositionLocal<EloTypography> = staticCompositionLocalOf { EloTypography() }

/**
 * Wider windows get larger text: Medium by a tenth, Expanded by a fifth.
 */
fun eloTypographyFor(windowSizeClass: WindowSizeClass): EloTypography = EloTypography(
    when (windowSizeClass.widthSizeClass) {
        // Compact keeps the base sizes, for example h1 at 32 sp.
        WindowWidthSizeClass.Compact -> 1f
        // Example: h1 at 32 becomes 35.2 sp here.
        WindowWidthSizeClass.Medium -> 1.1f
        // Example: h1 at 32 becomes 38.4 sp, on a 48 sp line.
        WindowWidthSizeClass.Expanded -> 1.2f
    }
)
