/*
 * Builds a suspend callback shaped like a Flow onStart action for the jewels ad count stream; it
 * logs one info line and emits nothing to the collector.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsAdCount

import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
internal fun JewelsAdCountStartLogger(
    viewModel: ShopViewModel,
) = object : suspend (FlowCollector<JewelsAdCount>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<JewelsAdCount>) {
        viewModel.logger.info("OnJewelsAdCount.onStart")
    }
}
