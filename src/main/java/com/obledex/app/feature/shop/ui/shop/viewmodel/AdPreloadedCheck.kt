/*
 * Builds a suspend predicate that ignores its coroutine scope and returns the advertisement
 * manager's isAdPreloaded answer for argument 0.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
internal fun AdPreloadedCheck(
    viewModel: ShopViewModel,
) = object : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope) =
        viewModel.advertisementManager.isAdPreloaded(0)
}
