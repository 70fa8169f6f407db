/*
 * Defines the app's color palettes and makes them, along with typography, dimensions and item
 * sizes, available to Compose through composition locals. setTheme copies one of three prebuilt
 * palettes into the mutable themeColors. The EloTheme composable uses that value as its default
 * and provides it through LocalColors, so setTheme has to run before the composable is composed
 * for the choice to show. Screens then read EloTheme.colors and EloTheme.typography, which resolve
 * to whatever the nearest EloTheme call provided. Typography is derived from the window size class
 * and cached per class.
 */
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

    /**
     * Each palette is built once, when the object is first accessed, so setTheme only switches
     * between these three instances.
     */
    val lightColors = lightColors()
    private val darkColors = darkColors()
    private val elo1Colors = elo1Colors()

    // Store mutable theme colors
    internal var themeColors = darkColors
    // Function to update colors based on selected theme

    fun setTheme(theme: String) {
        // themeColors is a plain var, not Compose state, so reassigning it triggers no
        // recomposition; the new palette appears only where EloTheme() is next composed with its
        // default argument. The string is compared with the enum constant names, so anything that
        // matches neither Dark nor Elo1, including an empty or differently cased name, falls back
        // to the light palette.
        themeColors = when (theme) {
            EloThemes.Dark.name -> darkColors
            EloThemes.Elo1.name -> elo1Colors
            else -> lightColors
        }
    }
    /**
     * Resolves through the nearest provider of LocalColors. Outside any EloTheme call it yields
     * the local's default dark palette, not themeColors.
     */
    val colors: EloColors
        @Composable
        get() = LocalColors.current

    /**
     * Maps the palette onto Material text field slots: secondaryColor marks focus,
     * neutralLightColor the unfocused state, and warningColor2 every error slot.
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
     * surface takes contentColor and onSurface takes baseColor, the reverse of the
     * background/onBackground pairing.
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

    /**
     * Only reads LocalEloTypography, which EloTheme() fills from the window size class.
     */
    val typography: EloTypography
        @Composable @ReadOnlyComposable
        get() = LocalEloTypography.current

    // Static dimensions
    val dimensions = Dimensions(
        cardBorderRadius = 7.dp,
        progressIndicatorStrokeWidth = 3.dp,
        loadingIndicatorSize = 24.dp
    )

    // Static item sizes
    private val itemSizesField = ItemSizes(
        listHeight = 82.dp,
        smallListHeight = 62.dp,
        bigListAvatarSize = 58.dp,
        bigListGameIconSize = 80.dp
    )

    /**
     * Returns the same static ItemSizes on every call; the composable annotations only restrict
     * where it can be called.
     */
    val itemSizes: ItemSizes
        @Composable @ReadOnlyComposable
        get() = itemSizesField

}
/**
 * Because this local is static, providing a different palette recomposes the whole subtree rather
 * than only the readers. The factory supplies a dark palette when no provider exists.
 */
val LocalColors: ProvidableCompositionLocal<EloColors> = staticCompositionLocalOf { darkColors() }

/**
 * Each call creates a new EloColors instance; the EloTheme object keeps one per palette.
 */
fun elo1Colors() = EloColors(
    name = "elo1",
    baseColor = Color(0xFF103344),
    contentColor = Color(0xFFFEFFFF),
    neutralColor = Color(0xFF2E5C72),
    neutralLightColor = Color(0xFF092029),
    neutralDarkColor = Color(0xFF6992A0),
    primaryDarkColor = Color(0xFFACE129),
    primaryLightColor = Color(0xFF489D00),
    primaryColor = Color(0xFFD7FF76),
    secondaryDarkColor = Color(0xFF38B6F0),
    secondaryLightColor = Color(0xFF0186BC),
    secondaryColor = Color(0xFF8EE1FF),
    warningColor = Color(0xFFFCB12E),
    warningColor2 = Color(0xFFE12955),
    onlineColor = Color(0xFF5D9A15),
    premiumColor1 = Color(0xFFFFD511),
    premiumColor2 = Color(0xFFFCB12E),
    premiumContentColor = Color(0xFF582C00)
)

/**
 * Only this palette passes isLight = true; the other two take EloColors' default for that
 * parameter.
 */
fun lightColors() = EloColors(
    name = "light",
    baseColor = Color(0xFFFFFFFF),
    contentColor = Color(0xFF3A3A3A),
    neutralColor = Color(0xFF8E8E93),
    neutralLightColor = Color(0xFFE4E4E5),
    neutralDarkColor = Color(0xFF656567),
    primaryDarkColor = Color(0xFF39B6F0),
    primaryLightColor = Color(0xFF7BE8FF),
    primaryColor = Color(0xFF0086BD),
    secondaryDarkColor = Color(0xFF4DD1A7),
    secondaryLightColor = Color(0xFF90FFDC),
    secondaryColor = Color(0xFF139068),
    warningColor = Color(0xFFFCB12E),
    warningColor2 = Color(0xFFE22955),
    onlineColor = Color(0xFF50C444),
    premiumColor1 = Color(0xFFFFD511),
    premiumColor2 = Color(0xFFFCB12E),
    premiumContentColor = Color(0xFF582C00),
    isLight = true
)

fun darkColors() = EloColors(
    name = "dark",
    baseColor = Color(0xFF171717),
    contentColor = Color(0xFFDCDCDC),
    neutralColor = Color(0xFF787878),
    neutralLightColor = Color(0xFF3E3E3E),
    neutralDarkColor = Color(0xFFAAAAAA),
    primaryDarkColor = Color(0xFF28D2EB),
    primaryLightColor = Color(0xFF0D99AD),
    primaryColor = Color(0xFF76EDFF),
    secondaryDarkColor = Color(0xFF2ACBB2),
    secondaryLightColor = Color(0xFF199380),
    secondaryColor = Color(0xFF59FCE2),
    warningColor = Color(0xFFEAA40E),
    warningColor2 = Color(0xFFE22955),
    onlineColor = Color(0xFF5D9A15),
    premiumColor1 = Color(0xFFFFD511),
    premiumColor2 = Color(0xFFFCB12E),
    premiumContentColor = Color(0xFF582C00)
)

/**
 * Explicit arguments override the defaults. With none, colors come from EloTheme.themeColors at
 * composition time and the size class is measured here.
 */
@Composable
fun EloTheme(
    colors: EloColors = EloTheme.themeColors,
    typography: EloTypography? = null,
    windowSizeClass: WindowSizeClass? = null,
    content: @Composable () -> Unit
) {
    val wsc = windowSizeClass ?: rememberWindowSizeClass()
    // Keyed on wsc, so typography is rebuilt only when the size class changes, for example after a
    // resize that crosses into another class. An explicit typography argument bypasses this cache.
    val typography = typography ?: remember(wsc) {
        eloTypographyFor(wsc)
    }

    // Provides all four locals in one scope, so content sees colors, type, ripple indication and
    // size class together.
    CompositionLocalProvider(
        LocalColors provides colors,
        LocalEloTypography provides typography,
        LocalIndication provides ripple(),
        LocalWindowSizeClass provides wsc,
        content = content
    )
}
