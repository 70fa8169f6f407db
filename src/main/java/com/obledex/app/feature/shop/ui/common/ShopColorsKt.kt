/*
 * Provides ShopColors through composition and falls back to a new ShopColors when nothing is
 * provided.
 */
@file:JvmName("ShopColorsKt")

package com.obledex.app.feature.shop.ui.common

import androidx.compose.runtime.staticCompositionLocalOf

val LocalShopColors = staticCompositionLocalOf { ShopColors() }
