package com.obledex.app.compose.ui

import androidx.compose.foundation.LocalIndication
import androidx.compose.material.Colors
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.obledex.app.core.application.EloThemes

object EloTheme {

    val lightColors = lightColors()
    private val darkColors = darkColors()
    private val elo1Colors = elo1Colors()

    // Store mutable theme colors
    internal var themeColors = darkColors
    // Function to update colors based on selected theme

    fun setTheme(theme: String) {
        // Any name other than Dark or Elo1, including an unknown or empty string, selects the
        // light palette.
        themeColors = when (theme) {
            EloThemes.Dark.name -> darkColors
            EloThemes.Elo1.name -> elo1Colors
            else -> lightColors
        }
    }
    /**
     * Resolves to the nearest provided LocalColors, not to themeColors. Outside any EloTheme it
     * yields the darkColors() default.
     */
    val colors: EloColors
        @Composable
        get() = LocalColors.current

    /**
     * Reads the current LocalColors, so the result follows whichever palette the enclosing
     * EloTheme provides.
     */
    @Composable
    fun textFieldColors(): TextFieldColors = TextFieldDefaults.textFieldColors(
        textColor = colors.contentColor,
        cursorColor = colors.contentColor,
        focusedIndicatorColor = colors.secondaryColor,
        unfocusedIndicatorColor = colors.neutralLightColor,
        backgroundColor = Color.Unspecified,
        errorLabelColor = colors.warningColor2,
        errorIndicatorColor = colors.warningColor2,
        errorCursorColor = colors.warningColor2,
        focusedLabelColor = colors.secondaryColor,
        unfocusedLabelColor = colors.neutralLightColor,
        placeholderColor = colors.neutralDarkColor,
    )

    /**
     * Material roles are mapped from palette roles: surface takes contentColor and onSurface takes
     * baseColor. isLight is passed separately because EloColors is not consulted for it here.
     */
    private fun createMaterialColors(colors: EloColors, isLight: Boolean): Colors {
        return Colors(
            primary = colors.primaryColor,
            primaryVariant = colors.primaryLightColor,
            secondary = colors.secondaryDarkColor,
            secondaryVariant = colors.secondaryLightColor,
            background = colors.baseColor,
            surface = colors.contentColor,
            error = colors.warningColor,
            onPrimary = colors.contentColor,
            onSecondary = colors.contentColor,
            onBackground = colors.contentColor,
            onSurface = colors.baseColor,
            onError = colors.contentColor,
            isLight = isLight
        )
    }

    val typography: EloTypography
        @Composable @ReadOnlyComposable
        get() = LocalEloTypography.current

    // Static dimensions
    val dimensions = Dimensions(
        paddingSmall = 7.dp,
        paddingSmall2x = 3.dp,
        paddingBig = 24.dp
    )

    // Static item sizes
    private val itemSizesField = ItemSizes(
        small = 82.dp,
        smallMedium = 62.dp,
        medium = 58.dp,
        large = 80.dp
    )

    val itemSizes: ItemSizes
        @Composable @ReadOnlyComposable
        get() = itemSizesField

}
/**
 * With no provider above, this falls back to a fresh dark palette. Being static, a new provided
 * value recomposes the whole subtree below the provider instead of tracking readers.
 */
val LocalColors: ProvidableCompositionLocal<EloColors> = staticCompositionLocalOf { darkColors() }

/**
 * Each call builds a new instance. EloTheme keeps one per palette and compares palettes by
 * reference in setTheme.
 */
fun elo1Colors() = EloColors(
    name = "elo1",
    primaryColor = Color(0xFF103344),
    primaryLightColor = Color(0xFFFEFFFF),
    secondaryDarkColor = Color(0xFF2E5C72),
    secondaryColor = Color(0xFF092029),
    secondaryLightColor = Color(0xFF6992A0),
    neutralColor = Color(0xFFACE129),
    neutralDarkColor = Color(0xFF489D00),
    neutralLightColor = Color(0xFFD7FF76),
    warningColor = Color(0xFF38B6F0),
    warningColor2 = Color(0xFF0186BC),
    warningLightColor = Color(0xFF8EE1FF),
    baseColor = Color(0xFFFCB12E),
    contentColor = Color(0xFFE12955),
    overlayBackgroundColor = Color(0xFF5D9A15),
    moreGamesBackgroundColor = Color(0xFFFFD511),
    lightCheckBoxBackgroundColor = Color(0xFFFCB12E),
    progressColor = Color(0xFF582C00)
)

fun lightColors() = EloColors(
    name = "light",
    primaryColor = Color(0xFFFFFFFF),
    primaryLightColor = Color(0xFF3A3A3A),
    secondaryDarkColor = Color(0xFF8E8E93),
    secondaryColor = Color(0xFFE4E4E5),
    secondaryLightColor = Color(0xFF656567),
    neutralColor = Color(0xFF39B6F0),
    neutralDarkColor = Color(0xFF7BE8FF),
    neutralLightColor = Color(0xFF0086BD),
    warningColor = Color(0xFF4DD1A7),
    warningColor2 = Color(0xFF90FFDC),
    warningLightColor = Color(0xFF139068),
    baseColor = Color(0xFFFCB12E),
    contentColor = Color(0xFFE22955),
    overlayBackgroundColor = Color(0xFF50C444),
    moreGamesBackgroundColor = Color(0xFFFFD511),
    lightCheckBoxBackgroundColor = Color(0xFFFCB12E),
    progressColor = Color(0xFF582C00),
    isLightTheme = true
)

fun darkColors() = EloColors(
    name = "dark",
    primaryColor = Color(0xFF171717),
    primaryLightColor = Color(0xFFDCDCDC),
    secondaryDarkColor = Color(0xFF787878),
    secondaryColor = Color(0xFF3E3E3E),
    secondaryLightColor = Color(0xFFAAAAAA),
    neutralColor = Color(0xFF28D2EB),
    neutralDarkColor = Color(0xFF0D99AD),
    neutralLightColor = Color(0xFF76EDFF),
    warningColor = Color(0xFF2ACBB2),
    warningColor2 = Color(0xFF199380),
    warningLightColor = Color(0xFF59FCE2),
    baseColor = Color(0xFFEAA40E),
    contentColor = Color(0xFFE22955),
    overlayBackgroundColor = Color(0xFF5D9A15),
    moreGamesBackgroundColor = Color(0xFFFFD511),
    lightCheckBoxBackgroundColor = Color(0xFFFCB12E),
    progressColor = Color(0xFF582C00)
)

/**
 * The colors default reads themeColors at each call. A setTheme change shows up only when this
 * function recomposes.
 */
@Composable
fun EloTheme(
    colors: EloColors = EloTheme.themeColors,
    typography: EloTypography? = null,
    windowSizeClass: WindowSizeClass? = null,
    content: @Composable () -> Unit
) {
    val wsc = windowSizeClass ?: rememberWindowSizeClass()
    // Keyed on wsc, so typography is rebuilt only when the window size class changes. A
    // caller-supplied typography skips this entirely.
    val typography = typography ?: remember(wsc) {
        eloTypographyFor(wsc)
    }

    CompositionLocalProvider(
        LocalColors provides colors,
        LocalEloTypography provides typography,
        LocalIndication provides ripple(),
        LocalWindowSizeClass provides wsc,
        content = content
    )
}
