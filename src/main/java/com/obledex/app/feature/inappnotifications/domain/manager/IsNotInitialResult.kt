/*
 * Returns true for any navigation result that is not a NavigationResult.Initial.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.components.navigator.NavigationResult

private fun isNotInitialResult(result: NavigationResult): Boolean =
    result !is NavigationResult.Initial
