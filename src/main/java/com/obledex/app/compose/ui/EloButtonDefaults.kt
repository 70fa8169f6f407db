/*
 * Holds the shared size, padding and color presets for the app's buttons. Each color factory reads
 * the current EloTheme palette during composition and returns an EloDefaultButtonColors with an
 * enabled and a disabled background and label color. Solid colors are wrapped in SolidColor so
 * they fit the same Brush slot as gradients. Some presets give the disabled state different
 * colors; others reuse the enabled ones.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object EloButtonDefaults {

    /**
     * Minimums for regular buttons; the Text-suffixed values below are a smaller set.
     */
    val minWidth: Dp = 90.dp
    val minHeight: Dp = 46.dp

    val minWidthText: Dp = 64.dp
    val minHeightText: Dp = 36.dp

    val iconButtonMinSize: Dp = 36.dp
    val iconButtonElevation: Dp = 2.dp

    /**
     * Only horizontal padding here, so a regular button's height comes from its minimum height
     * rather than from padding.
     */
    val contentPadding: PaddingValues = PaddingValues(
        start = 24.dp,
        top = 0.dp,
        end = 24.dp,
        bottom = 0.dp
    )
    /**
     * Vertical padding of 10 + 10 inside minHeightText of 36dp leaves 16dp for the label at
     * minimum height.
     */
    val contentPaddingText: PaddingValues = PaddingValues(
        start = 12.dp,
        top = 10.dp,
        end = 12.dp,
        bottom = 10.dp
    )

    const val DisabledAlpha = 0.3f

    /**
     * Both states get the same colors, so these colors alone do not make a disabled button look
     * different.
     */
    @Composable
    fun buttonColors(backgroundColor: Color, contentColor: Color): EloButtonColors =
        EloDefaultButtonColors(
            backgroundColor = SolidColor(backgroundColor),
            disabledBackgroundColor = SolidColor(backgroundColor),
            contentColor = contentColor,
            disabledContentColor = contentColor
        )

    /**
     * The defaults read EloTheme when the call runs, so they follow the active theme. The enabled
     * gradient runs left to right from primary to secondary, and the disabled state is flat
     * neutral.
     */
    @Composable
    fun gradientButtonColors(
        backgroundColor: Brush = Brush.horizontalGradient(
            listOf(EloTheme.colors.primaryColor, EloTheme.colors.secondaryColor)
        ),
        disabledBackgroundColor: Brush = SolidColor(EloTheme.colors.neutralColor),
        contentColor: Color = EloTheme.colors.baseColor,
        disabledContentColor: Color = EloTheme.colors.baseColor
    ): EloButtonColors = EloDefaultButtonColors(
        backgroundColor = backgroundColor,
        disabledBackgroundColor = disabledBackgroundColor,
        contentColor = contentColor,
        disabledContentColor = disabledContentColor
    )

    /**
     * Unlike most presets here, the label color also changes: premiumContentColor when enabled,
     * baseColor on the neutral disabled background.
     */
    @Composable
    fun premiumButtonColors(): EloButtonColors =
        EloDefaultButtonColors(
            backgroundColor = Brush.horizontalGradient(
                listOf(EloTheme.colors.premiumColor1, EloTheme.colors.premiumColor2)
            ),
            disabledBackgroundColor = SolidColor(EloTheme.colors.neutralColor),
            contentColor = EloTheme.colors.premiumContentColor,
            disabledContentColor = EloTheme.colors.baseColor
        )

    /**
     * Enabled shows a contentColor label on a baseColor background; disabled switches to a
     * baseColor label on neutral.
     */
    @Composable
    fun secondaryButtonColors(): EloButtonColors =
        EloDefaultButtonColors(
            backgroundColor = SolidColor(EloTheme.colors.baseColor),
            disabledBackgroundColor = SolidColor(EloTheme.colors.neutralColor),
            contentColor = EloTheme.colors.contentColor,
            disabledContentColor = EloTheme.colors.baseColor
        )

    /**
     * Reverses the enabled secondary scheme, with a baseColor label on a contentColor background,
     * and keeps it in both states.
     */
    @Composable
    fun tertiaryButtonColors(): EloButtonColors =
        EloDefaultButtonColors(
            backgroundColor = SolidColor(EloTheme.colors.contentColor),
            disabledBackgroundColor = SolidColor(EloTheme.colors.contentColor),
            contentColor = EloTheme.colors.baseColor,
            disabledContentColor = EloTheme.colors.baseColor
        )

    /**
     * Fixed white background that ignores the theme. Only the label color can be changed, and both
     * states use it.
     */
    @Composable
    fun whiteButtonColors(
        contentColor: Color = Color.Black,
    ): EloButtonColors =
        EloDefaultButtonColors(
            backgroundColor = SolidColor(Color.White),
            disabledBackgroundColor = SolidColor(Color.White),
            contentColor = contentColor,
            disabledContentColor = contentColor
        )

    @Composable
    fun neutralButtonColors(): EloButtonColors =
        EloDefaultButtonColors(
            backgroundColor = SolidColor(EloTheme.colors.neutralLightColor),
            disabledBackgroundColor = SolidColor(EloTheme.colors.neutralLightColor),
            contentColor = EloTheme.colors.contentColor,
            disabledContentColor = EloTheme.colors.contentColor
        )

}
