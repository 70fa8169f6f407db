/*
 * Returns a copy of the Loaded state that stores the given user as actorUser and the action as
 * actorAssetAction, and clears professionalUser.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.core.business.user.User

private suspend fun ShopViewModel.State.Loaded.reduceLoadedActor4(
    user: User,
    action: AssetAction
): ShopViewModel.State =
    copy(actorUser = user, actorAssetAction = action, professionalUser = null)
