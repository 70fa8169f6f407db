/*
 * Gives false only for NavigationResult.Initial and true for any other navigation result.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.core.components.navigator.NavigationResult

private suspend fun reduceResultNotInitial4(
    result: NavigationResult
): Boolean = (result !is NavigationResult.Initial)
