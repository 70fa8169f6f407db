/*
 * Builds the per-value handler for jewels ad counts: it logs each count, then passes the view
 * model an update that stores it only when the state is Loaded.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsAdCount

@Suppress("FunctionName")
internal fun JewelsAdCountHandler(
    viewModel: ShopViewModel,
) = object : suspend (JewelsAdCount) -> Unit {
    override suspend operator fun invoke(count: JewelsAdCount) {
        viewModel.logger.info { "OnJewelsAdCount: $count" }
        viewModel.updateState(LoadedStateUpdater(LoadedJewelsAdCountUpdate(count)))
    }
}
