/*
 * Builds a handler shaped for Flow.catch that logs asset-observing failures through the view model
 * logger, emitting nothing.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
internal fun AssetObserverErrorHandler(
	viewModel: ShopViewModel
): suspend FlowCollector<Int?>.(Throwable) -> Unit = { e ->
	viewModel.logger.error("unable to observe asset", e)
}
