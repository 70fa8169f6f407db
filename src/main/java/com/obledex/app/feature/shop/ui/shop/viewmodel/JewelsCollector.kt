/*
 * Builds a collector that logs each jewel count and copies it into a loaded state, treating null
 * as zero.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel.State

@Suppress("FunctionName")
internal fun JewelsCollector(
	viewModel: ShopViewModel
): suspend (Int?) -> Unit = { jewels ->
	viewModel.logger.info { "OnJewels: $jewels" }
	viewModel.updateState { state ->
		(state as? State.Loaded)?.copy(jewels = jewels ?: 0)
	}
}
