/*
 * Builds a handler shaped for Flow.catch on the jewels gift flow that logs the failure and emits
 * nothing.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsGift
import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
internal fun JewelsGiftErrorHandler(
	viewModel: ShopViewModel
): suspend FlowCollector<JewelsGift>.(Throwable) -> Unit = { e ->
	viewModel.logger.error("unable to jewels gift", e)
}
