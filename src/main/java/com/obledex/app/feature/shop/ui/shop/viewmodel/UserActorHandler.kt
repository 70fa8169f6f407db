/*
 * Builds the per-user handler: it logs each user, then passes the view model an update that sets
 * the actor only when the state is Loaded.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.core.business.user.User

@Suppress("FunctionName")
internal fun UserActorHandler(
    viewModel: ShopViewModel,
) = object : suspend (User) -> Unit {
    override suspend operator fun invoke(user: User) {
        viewModel.logger.info("OnActor: $user")
        viewModel.updateState(LoadedStateUpdater(LoadedUserUpdate(user)))
    }
}
