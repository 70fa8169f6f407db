/*
 * Handles a failure while observing decoration assets notifications by logging it; state stays
 * unchanged.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun ShopViewModel.onDecorationAssetsError(collector: FlowCollector<Boolean>, e: Throwable) {
    logger.error("unable to observe decoration assets notification", e)
}
