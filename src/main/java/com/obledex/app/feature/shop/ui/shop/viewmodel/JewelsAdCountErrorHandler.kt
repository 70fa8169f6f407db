/*
 * Builds a suspend callback shaped like a Flow catch action for the jewels ad count stream; it
 * logs the throwable as an error and emits no fallback value to the collector.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsAdCount

import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
internal fun JewelsAdCountErrorHandler(
    viewModel: ShopViewModel,
) = object : suspend (FlowCollector<JewelsAdCount>, Throwable) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<JewelsAdCount>, e: Throwable) {
        viewModel.logger.error("unable to observe jewels ad count", e)
    }
}
