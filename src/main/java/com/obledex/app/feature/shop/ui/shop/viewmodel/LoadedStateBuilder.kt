package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.shop.domain.models.JewelsAdCount

// Replaces the current state, whatever it is, with a freshly loaded one
@Suppress("FunctionName")
internal fun LoadedStateBuilder(
	actor: User,
	products: List<AssetProduct>,
	jewelsAd: AssetAction,
	tryEloPlus: AssetAction,
	jewels: Int,
	adPreloaded: Boolean,
	promotedProducts: List<ShopViewModel.PromotedProduct>
): suspend (ShopViewModel.State) -> ShopViewModel.State = {
	ShopViewModel.State.Loaded(
		actor = actor,
		products = products,
		jewelsAd = jewelsAd,
		jewelsAdCount = JewelsAdCount.Unavailable,
		tryEloPlus = tryEloPlus,
		jewels = jewels,
		null,
		jewelsAdCollectable = adPreloaded,
		null,
		promotedProducts = promotedProducts,
		false,
		null
	)
}
