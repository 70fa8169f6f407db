/*
 * Reports true for any navigation result except NavigationResult.Initial.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.core.components.navigator.NavigationResult

class NotInitialCheck {
    operator fun invoke(result: NavigationResult): Boolean =
        result !is NavigationResult.Initial
}
