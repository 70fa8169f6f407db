package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.components.navigator.NavigationResult

/**
 * Returns true unless the result is Initial, so a null result also counts.
 */
internal fun hasNavigationResult(result: NavigationResult?): Boolean {
    return result !is NavigationResult.Initial
}
