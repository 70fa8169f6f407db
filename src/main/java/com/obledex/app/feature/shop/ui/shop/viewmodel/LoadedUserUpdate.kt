/*
 * Returns a copy of a Loaded state with only the actor replaced by the given user; it is applied
 * through LoadedStateUpdater.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel.State

internal class LoadedUserUpdate(
    private val user: User,
) : suspend (State.Loaded) -> State {
    override suspend operator fun invoke(loaded: State.Loaded) = loaded.copy(actor = user)
}
