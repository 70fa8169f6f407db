package com.obledex.app.compose.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * One palette of EloTheme (see lightColors, darkColors and elo1Colors). Screens draw on baseColor
 * and write in contentColor; the other roles are the ones that the View themes' attributes name
 * (see ColorScheme).
 */
data class EloColors(
    val name: String,
    val baseColor: Color,
    val contentColor: Color,
    val primaryColor: Color,
    val primaryLightColor: Color,
    val primaryDarkColor: Color,
    val secondaryColor: Color,
    val secondaryLightColor: Color,
    val secondaryDarkColor: Color,
    val neutralColor: Color,
    val neutralLightColor: Color,
    val neutralDarkColor: Color,
    val warningColor: Color,
    val warningColor2: Color,
    val onlineColor: Color,
    val premiumColor1: Color,
    val premiumColor2: Color,
    val premiumContentColor: Color,
    val isLight: Boolean = false
) {
    val contentColorHalf: Color = contentColor.copy(alpha = 0.5f)
    val textLighter: Color = neutralDarkColor
    val disabledPrimaryColor: Color = primaryColor.copy(alpha = 0.4f)
    val systemRedColor: Color = Color(0xFFFF3B30)
    val premiumGradient: Brush = Brush.horizontalGradient(listOf(premiumColor1, premiumColor2))
    val reversedPremiumGradient: Brush = Brush.horizontalGradient(listOf(premiumColor2, premiumColor1))
    val primarySecondaryGradient: Brush = Brush.horizontalGradient(listOf(primaryColor, secondaryColor))
}
