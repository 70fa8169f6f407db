/*
 * Returns true for every navigation result except NavigationResult.Initial, which alone gives
 * false.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.core.components.navigator.NavigationResult

private suspend fun reduceResultNotInitial3(
    result: NavigationResult
): Boolean = (result !is NavigationResult.Initial)
