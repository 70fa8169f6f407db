/*
 * Copies the Loaded state with the new jewelsAdCount, clears pendingOperation, and sets watched
 * true only if the result succeeded.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.feature.shop.domain.models.JewelsAdCount

internal suspend fun reduceJewelsState(loaded: ShopViewModel.State.Loaded, result: Result<*>, jewelsAdCount: JewelsAdCount): ShopViewModel.State = loaded.copy(
    jewelsAdCount = jewelsAdCount,
    pendingOperation = null,
    watched = result.isSuccess,
)
