/*
 * Composition locals for the current card and its container; reading the card local without a
 * provider throws, while the container local falls back to DummyCardContainerState.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalCardState: ProvidableCompositionLocal<CardState> = staticCompositionLocalOf {
    throw IllegalStateException("no CardState provided")
}

val LocalCardContainerState: ProvidableCompositionLocal<CardContainerState> = staticCompositionLocalOf {
    DummyCardContainerState
}
