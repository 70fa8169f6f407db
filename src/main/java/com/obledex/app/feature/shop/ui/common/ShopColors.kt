/*
 * Holds the fixed shop palette: gradient stops, content and neutral tones, warning and accent
 * colors, and the gradient ends used for jewels. Every instance holds the same values, and
 * LocalShopColors supplies a default instance.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.ui.graphics.Color

class ShopColors {
    val gradient1 = Color(0xFFBD27FF)
    val gradient2 = Color(0xFFFF89FA)
    val gradient3 = Color(0xFFFFFFE8)
    val gradient4 = Color(0xFFFFEDC6)
    val contentColor = Color(0xFF3A3A3A)
    val neutralLightColor = Color(0xFFE4E4E5)
    val neutralDarkColor = Color(0xFF656567)
    val warningColor2 = Color(0xFFE22955)
    val baseColor = Color(0xFFFFFFFF)
    val secondaryColor = Color(0xFF4DD1A7)
    val freeJewelsGradient1 = Color(0xFFADFF9F)
    val freeJewelsGradient2 = Color(0xFF117588)
    val jewelsGradient1 = Color(0xFF7ECDFF)
    val jewelsGradient2 = Color(0xFF6738B2)
}
