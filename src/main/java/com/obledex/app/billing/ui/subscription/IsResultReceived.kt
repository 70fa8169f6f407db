/*
 * Returns true for every NavigationResult except NavigationResult.Initial, and false only for
 * Initial.
 */
package com.obledex.app.billing.ui.subscription

import com.obledex.app.core.components.navigator.NavigationResult

private suspend fun isResultReceived(
    result: NavigationResult
): Boolean {
    return result !is NavigationResult.Initial
}
