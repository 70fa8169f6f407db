/*
 * Sends ShopViewModel.Event.Stop through the given callback when Compose disposes the effect that
 * returned this result.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.runtime.DisposableEffectResult
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel
import kotlin.reflect.KFunction1

class ShopStopOnDispose(
        private val onEvent: KFunction1<ShopViewModel.Event, Unit>
): DisposableEffectResult {
    override fun dispose() {
        onEvent(ShopViewModel.Event.Stop)
    }
}
