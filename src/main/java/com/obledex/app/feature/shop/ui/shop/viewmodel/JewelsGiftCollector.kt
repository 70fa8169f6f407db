/*
 * Builds a collector that logs each jewels gift and stores it in the loaded state; for any other
 * state the reducer returns null.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsGift
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel.State

@Suppress("FunctionName")
internal fun JewelsGiftCollector(
	viewModel: ShopViewModel,
): suspend (JewelsGift) -> Unit = { jewelsGift ->
	viewModel.logger.info { "OnJewelsGift: $jewelsGift" }
	viewModel.updateState { state ->
		// Only a loaded state is updated
		(state as? State.Loaded)?.copy(jewelsGift = jewelsGift)
	}
}
